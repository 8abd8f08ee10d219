package b.o;

/**
 * Stand-in for AndroidX's ViewModel: a() is called when its store drops it.
 */
public abstract class s {
    public void a() {
    }
}
