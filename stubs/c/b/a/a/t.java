package c.b.a.a;

/**
 * Stand-in for Play Billing's shared results, each with the code its callers' messages name.
 */
public final class t {
    public static final g f = code(5);   // DEVELOPER_ERROR
    public static final g g = code(-2);  // FEATURE_NOT_SUPPORTED: extra params
    public static final g h = code(-2);  // FEATURE_NOT_SUPPORTED: offer tokens
    public static final g j = code(6);   // ERROR
    public static final g k = code(0);   // OK
    public static final g l = code(-1);  // SERVICE_DISCONNECTED: client not ready
    public static final g m = code(-3);  // SERVICE_TIMEOUT
    public static final g n = code(-2);  // FEATURE_NOT_SUPPORTED: subscriptions
    public static final g o = code(-2);  // FEATURE_NOT_SUPPORTED: subscription update
    public static final g p = code(-2);  // FEATURE_NOT_SUPPORTED: multi-item purchase

    private static g code(int code) {
        g result = new g();
        result.a = code;
        return result;
    }
}
