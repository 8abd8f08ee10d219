package b.b.k;

import android.app.Activity;

import b.o.s;
import b.o.x;

/**
 * Stand-in for AndroidX's compat activity base: the action bar through s() and a view-model store
 * kept across recreation as the non-configuration instance.
 */
public class h extends Activity {
    private x store;

    public a s() {
        return new a(getActionBar());
    }

    public x j() {
        if (store == null) {
            Object last = getLastNonConfigurationInstance();
            store = last instanceof x ? (x) last : new x();
        }
        return store;
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        return store;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (store != null && !isChangingConfigurations()) {
            for (s model : store.a.values()) {
                model.a();
            }
            store.a.clear();
        }
    }
}
