package b.o;

import java.util.HashMap;

/**
 * Stand-in for AndroidX's ViewModelStore: the view models by key.
 */
public class x {
    public final HashMap<String, s> a = new HashMap<>();
}
