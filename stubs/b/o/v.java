package b.o;

/**
 * Stand-in for AndroidX's NewInstanceFactory: makes a view model through its no-argument
 * constructor.
 */
public class v implements t {
    public static v a;

    @Override
    public <T extends s> T a(Class<T> modelClass) {
        try {
            return modelClass.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException("Cannot create an instance of " + modelClass, e);
        }
    }
}
