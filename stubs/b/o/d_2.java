package b.o;

/**
 * Stand-in for AndroidX's HasDefaultViewModelProviderFactory.
 */
public interface d_2 {
    t a();
}
