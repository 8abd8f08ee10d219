/*
 * Runs a buy, watch and cancel dialog for the ColorButtonSellectorActivity.Option stored in
 * itemView's tag. onCreate titles the dialog from that option and routes all three buttons to
 * onClick. Buy builds a one-item product query for the option's slot and passes results to a
 * PurchaseFlowListener. Watch goes through the shared AdManager's rewarded ad with a
 * PendingPurchase. Both receive this dialog and the clicked id. closeWithResult removes itemView
 * and updates its option.
 */
package app.camera;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.selsario.AngleMeter.ColorButtonSellectorActivity;
import com.selsario.AngleMeter.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Future;

public class AdDialog extends Dialog implements View.OnClickListener {
    public Activity activity;
    /**
     * Set in onCreate to whichever dialog was created most recently, and never cleared in this
     * class.
     */
    public static AdDialog instance;
    /**
     * Its tag must be a ColorButtonSellectorActivity.Option, and closeWithResult also needs it to
     * have a ViewGroup parent.
     */
    public View itemView;
    public Button buyButton;
    public Button watchButton;
    public Button cancelButton;

    public AdDialog(Activity activity, View itemView) {
        super(activity, R.style.Theme_AppCompat_Light_Dialog_Alert);
        this.activity = activity;
        this.itemView = itemView;
    }

    /**
     * Detaches itemView, then updates its Option with false and with whether i is the buy button's
     * id, then dismisses; a parentless itemView throws a NullPointerException at removeView.
     */
    public void closeWithResult(int i) {
        ((ViewGroup) this.itemView.getParent()).removeView(this.itemView);
        ((ColorButtonSellectorActivity.Option) this.itemView.getTag()).updateState(false, i == R.id.btn_buy);
        dismiss();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Buy is handled in the final else and cancel only dismisses. Watch needs a
        // ColorButtonSellectorActivity host, and any other id does nothing.
        if (id != R.id.btn_buy) {
            if (id != R.id.btn_cancel) {
                if (id == R.id.btn_watch && (this.activity instanceof ColorButtonSellectorActivity)) {
                    ColorButtonSellectorActivity colorActivity = (ColorButtonSellectorActivity) this.activity;
                    int viewId = view.getId();
                    // The field is read directly because getInstance would create an empty
                    // manager. With no manager the user gets the unavailable snackbar and a new
                    // rewarded ad load starts.
                    if (AdManager.instance == null) {
                        colorActivity.createSnackbar(getWindow().getDecorView(), 0, "Реклама недоступна").h();
                        colorActivity.loadRewardedAd();
                        return;
                    }
                    // A manager that has no ad only shows the snackbar and starts no new load.
                    if (AdManager.getInstance().rewardedAd == null) {
                        colorActivity.createSnackbar(getWindow().getDecorView(), 0, "Реклама недоступна").h();
                        return;
                    }
                    AdManager adManager = AdManager.getInstance();
                    adManager.rewardedAd.a(new BillingSetupListener(colorActivity));
                    c.c.b.b.a.f0.a_2 rewardedAd = adManager.rewardedAd;
                    if (rewardedAd != null) {
                        rewardedAd.b(colorActivity, new PendingPurchase(colorActivity, this, viewId));
                    }
                }
            } else {
                dismiss();
            }
        } else if (this.activity instanceof ColorButtonSellectorActivity) {
            // Maps the slot to a product id: 3 line_thickness, 4 point_size, 5 point_type, 6
            // point_count. Any other slot gives null and the click does nothing.
            int i = ((ColorButtonSellectorActivity.Option) this.itemView.getTag()).slot;
            String line_thickness = i != 3 ? i != 4 ? i != 5 ? i != 6 ? null : "com.example.anglemeter.point_count" : "com.example.anglemeter.point_type" : "com.example.anglemeter.point_size" : "com.example.anglemeter.line_thickness";
            if (line_thickness != null) {
                ColorButtonSellectorActivity colorActivity = (ColorButtonSellectorActivity) this.activity;
                int viewId = view.getId();
                // Without a billing client the flow stops after a snackbar and the dialog stays
                // open.
                if (colorActivity.billingClient == null) {
                    colorActivity.createSnackbar(getWindow().getDecorView(), 0, "Магазин приложений недоступен").h();
                    return;
                }
                // Query the in-app product details for the selected option
                List<String> skus = Arrays.asList(line_thickness);
                ArrayList<String> skuList = new ArrayList<>(skus);
                c.b.a.a.c_2 billingClient = colorActivity.billingClient;
                PurchaseFlowListener listener = new PurchaseFlowListener(colorActivity, this, viewId);
                c.b.a.a.d_2 billingClientImpl = (c.b.a.a.d_2) billingClient;
                c.b.a.a.g result;
                if (!billingClientImpl.a()) {
                    result = c.b.a.a.t.l;
                } else if (TextUtils.isEmpty("inapp")) {
                    c.c.b.b.e.e.a_2.b("BillingClient", "Please fix the input params. SKU type can't be empty.");
                    result = c.b.a.a.t.f;
                } else {
                    ArrayList<c.b.a.a.v> skuEntries = new ArrayList<>();
                    for (String sku : skuList) {
                        if (TextUtils.isEmpty(sku)) {
                            throw new IllegalArgumentException("SKU must be set.");
                        }
                        skuEntries.add(new c.b.a.a.v(sku));
                    }
                    // A non-null result from e ends the click here, with no call to listener.a in
                    // this method; 30000L is passed along with a y wrapping the same listener.
                    if ((Future) billingClientImpl.e(new c.b.a.a.o(billingClientImpl, "inapp", skuEntries, listener), 30000L, new c.b.a.a.y(listener)) != null) {
                        return;
                    }
                    result = billingClientImpl.b();
                }
                // Reached when a() is false, when the type check fails, or when e returns null, in
                // which case the result comes from b.
                listener.a(result, null);
            }
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        // Must come before setContentView, since Android rejects window features requested after
        // content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.ads_dialog);

        ((TextView) findViewById(R.id.txt_dia)).setText(((ColorButtonSellectorActivity.Option) this.itemView.getTag()).title);

        this.buyButton = findViewById(R.id.btn_buy);
        this.watchButton = findViewById(R.id.btn_watch);
        this.cancelButton = findViewById(R.id.btn_cancel);
        this.buyButton.setOnClickListener(this);
        this.watchButton.setOnClickListener(this);
        this.cancelButton.setOnClickListener(this);
        instance = this;
    }
}
