package b.o;

/**
 * Stand-in for AndroidX's ViewModelProvider.Factory.
 */
public interface t {
    <T extends s> T a(Class<T> modelClass);
}
