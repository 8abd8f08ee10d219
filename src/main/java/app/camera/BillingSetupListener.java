/*
 * Clears AdManager's shared rewarded ad in callbacks a() and c(). a() also asks the activity to
 * load a new rewarded ad, and b() ignores its error argument.
 */
package app.camera;

import com.selsario.AngleMeter.ColorButtonSellectorActivity;

public class BillingSetupListener extends c.c.b.b.a.l {

    public final ColorButtonSellectorActivity activity;

    public BillingSetupListener(ColorButtonSellectorActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void a() {
        AdManager.getInstance().setRewardedAd(null);
        activity.loadRewardedAd();
    }

    @Override
    public void b(c.c.b.b.a.a_2 error) {

    }

    @Override
    public void c() {
        AdManager.getInstance().setRewardedAd(null);
    }
}
