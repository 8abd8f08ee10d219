/*
 * Watches the system auto-rotate setting and calls host.refresh() on every reported change.
 */
package app.camera;

import android.content.Context;
import android.database.ContentObserver;
import android.os.Handler;
import android.provider.Settings;

public class RotationObserver extends ContentObserver {
    public ContextHost host;

    public RotationObserver(Handler handler) { super(handler); }

    /**
     * Must run before any change is delivered, since onChange uses the host stored here; passing
     * true also reports changes to URIs below the setting's URI.
     */
    public void register(ContextHost host) {
        this.host = host;
        host.getContext()
            .getContentResolver()
            .registerContentObserver(Settings.System.getUriFor(Settings.System.ACCELEROMETER_ROTATION), true, this);
    }
    public void unregister(Context context) {
        context.getContentResolver()
            .unregisterContentObserver(this);
    }

    @Override
    public boolean deliverSelfNotifications() {
        return super.deliverSelfNotifications();
    }

    /**
     * Forwards every notification to the host, whatever selfChange is.
     */
    @Override
    public void onChange(boolean selfChange) {
        super.onChange(selfChange);
        host.refresh();
    }
}
