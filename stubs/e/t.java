package e;

/**
 * Stand-in for OkHttp's MediaType, under its short name: the media type text.
 */
public final class t {
    public final String a;

    public t(String mediaType) {
        this.a = mediaType;
    }

    @Override
    public String toString() {
        return a;
    }
}
