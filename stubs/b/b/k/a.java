package b.b.k;

import android.app.ActionBar;

/**
 * Stand-in for AndroidX's compat action bar: hands each call on to the platform ActionBar.
 */
public class a {
    private final ActionBar bar;

    public a(ActionBar bar) {
        this.bar = bar;
    }

    public void e() {
        bar.hide();
    }

    public void h(int layoutId) {
        bar.setCustomView(layoutId);
    }

    public void j(boolean showHomeAsUp) {
        bar.setDisplayHomeAsUpEnabled(showHomeAsUp);
    }

    public void k(int options) {
        bar.setDisplayOptions(options);
    }
}
