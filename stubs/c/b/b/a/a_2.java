package c.b.b.a;

/**
 * Stand-in for the shrunk string-building helpers the library code calls.
 */
public final class a_2 {
    public static StringBuilder j(String start) {
        return new StringBuilder(start);
    }

    public static String e(StringBuilder builder, String first, String second) {
        return builder.append(first).append(second).toString();
    }
}
