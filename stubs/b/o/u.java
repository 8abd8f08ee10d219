/*
 * Makes view models only by key; the unkeyed call throws.
 */
package b.o;

/**
 * Stand-in for AndroidX's keyed view-model factory.
 */
public abstract class u implements t {
    public abstract <T extends s> T b(String key, Class<T> modelClass);

    @Override
    public <T extends s> T a(Class<T> modelClass) {
        throw new UnsupportedOperationException("create(String, Class<?>) must be called on implementations of KeyedFactory");
    }
}
