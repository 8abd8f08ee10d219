package app.camera;

import com.selsario.AngleMeter.ColorButtonSellectorActivity;

/**
 * Keeps the activity, dialog and request code; the reward closes the dialog with the request code.
 */
public class PendingPurchase implements c.c.b.b.a.q
{
    public final ColorButtonSellectorActivity activity;
    public final AdDialog callback;
    public final int requestCode;

    public PendingPurchase(
                               ColorButtonSellectorActivity activity,
                               AdDialog callback, int requestCode)
    {
        this.activity = activity;
        this.callback = callback;
        this.requestCode = requestCode;
    }

    @Override
    public void a() {
        callback.closeWithResult(requestCode);
    }

}
