/*
 * Takes a status object and a list of item details. When the status's a field is 0 and the list is
 * not empty, it launches a purchase for the first item: it fills a parameter object, checks the
 * activity's billing client for each needed feature, builds the buy-intent extras and starts
 * ProxyBillingActivity with the returned intent. Failures found during the launch are reported to
 * the activity's onPurchasesUpdated or to client.d. The final result's a field then picks a
 * snackbar shown in the dialog's window, or closes the dialog with requestCode when it is 7.
 */
package app.camera;

import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import c.b.a.a.d_2;
import c.b.a.a.f0;
import c.b.a.a.f_2;
import c.b.a.a.g;
import c.b.a.a.g0;
import c.b.a.a.j;
import c.b.a.a.k;
import c.b.a.a.t;

import com.selsario.AngleMeter.ColorButtonSellectorActivity;
import com.android.billingclient.api.ProxyBillingActivity;
import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.json.JSONException;
import org.json.JSONObject;

public class PurchaseFlowListener implements k {

    public final ColorButtonSellectorActivity activity;
    /**
     * Dialog whose window hosts the snackbars; it is closed with requestCode when the result is 7.
     */
    public final AdDialog callback;
    /**
     * Passed back unchanged to closeWithResult.
     */
    public final int requestCode;

    public PurchaseFlowListener(
            ColorButtonSellectorActivity activity, AdDialog callback, int requestCode)
    {
        super();
        this.activity = activity;
        this.callback = callback;
        this.requestCode = requestCode;
    }

    @Override
    public void a(g billingResult, List<j> skuDetailsList) {
        Snackbar snackbar;
        // Only a status of 0 goes on to a purchase; any other value reaches the else branch, which
        // shows a snackbar ending in that number.
        if (billingResult.a == 0) {
            // An empty list ends the call with no message and no purchase.
            if (skuDetailsList.isEmpty()) {
                return;
            }
            // Only the first item is bought; further items in the list are ignored.
            j skuDetails = skuDetailsList.get(0);
            // The activity's billingClient field must hold a d_2 instance, or this cast throws
            // ClassCastException.
            d_2 client = (d_2) activity.billingClient;
            // A one-element list is built, so the checks and the request below, which accept
            // several items, run on this single item.
            ArrayList<j> skusDetails = new ArrayList<>();
            skusDetails.add(skuDetails);
            g result = null;
            // The request needs at least one item and no null items, and several items must all
            // return equal b() and equal c() values; a break of any of these throws
            // IllegalArgumentException.
            if (skusDetails.isEmpty()) {
                throw new IllegalArgumentException("SkuDetails must be provided.");
            } else {
                for (j details : skusDetails) {
                    if (details == null) {
                        throw new IllegalArgumentException("SKU cannot be null.");
                    }
                }
                if (skusDetails.size() > 1) {
                    j firstDetails = skusDetails.get(0);
                    String type = firstDetails.b();
                    for (j details : skusDetails) {
                        if (!type.equals(details.b())) {
                            throw new IllegalArgumentException("SKUs should have the same type.");
                        }
                    }
                    String id = firstDetails.c();
                    for (j details : skusDetails) {
                        if (!id.equals(details.c())) {
                            throw new IllegalArgumentException("All SKUs must have the same package name.");
                        }
                    }
                }
                // The parameter object is filled field by field: a is true when the first item's
                // c() is non-empty, g holds the item list, and the other fields stay null, 0 or
                // false.
                f_2 params = new f_2();
                params.a = !skusDetails.get(0).c().isEmpty();
                params.b = null;
                params.e = null;
                params.c = null;
                params.d = null;
                params.f = 0;
                params.g = skusDetails;
                params.h = false;
                // The label lets the offer-token check below abandon the purchase with break
                // purchase and still reach the result switch after this block.
                purchase:
                if (!client.a()) {
                    // The object reached through client.d.b.a must be a
                    // ColorButtonSellectorActivity; every failure path below reports to it with
                    // the same cast.
                    result = t.l;
                    ((ColorButtonSellectorActivity) client.d.b.a).onPurchasesUpdated(result, null);
                } else {

                    // Copied from params.g. Its first entry, mainSkuDetails, supplies the type
                    // string, the package value and the item passed to the buy-intent call.
                    ArrayList<j> skusToBuy = new ArrayList<>();
                    skusToBuy.addAll(params.g);
                    j mainSkuDetails = skusToBuy.get(0);
                    String skuType = mainSkuDetails.b();
                    // Features are checked in order: subscriptions (client.i), old-item
                    // replacement (client.j), extra parameters (client.l), then several items
                    // (client.o). The first one missing logs a message, reports its own t value
                    // and stops.
                    if (skuType.equals("subs") && !client.i) {
                        c.c.b.b.e.e.a_2.b("BillingClient", "Current client doesn't support subscriptions.");
                        result = t.n;
                        ((ColorButtonSellectorActivity) client.d.b.a).onPurchasesUpdated(result, null);
                    } else {
                        String oldSkuString = params.c;
                        if (oldSkuString != null && !client.j) {
                            c.c.b.b.e.e.a_2.b("BillingClient", "Current client doesn't support subscriptions update.");
                            result = t.o;
                            ((ColorButtonSellectorActivity) client.d.b.a).onPurchasesUpdated(result, null);
                        } else {
                            // The flag is true if any of h, b, e, f or a is set; with the values
                            // filled above, that means the first item's c() is non-empty.
                            boolean isExtraParamsSpecified = false;
                            if (!(!params.h && params.b == null && params.e == null && params.f == 0 && !params.a)) {
                                isExtraParamsSpecified = true;
                            }
                            if (isExtraParamsSpecified && !client.l) {
                                c.c.b.b.e.e.a_2.b("BillingClient", "Current client doesn't support extra params for buy intent.");
                                result = t.g;
                                ((ColorButtonSellectorActivity) client.d.b.a).onPurchasesUpdated(result, null);
                            } else {
                                if (skusToBuy.size() > 1 && !client.o) {
                                    c.c.b.b.e.e.a_2.b("BillingClient", "Current client doesn't support multi-item purchases.");
                                    result = t.p;
                                    ((ColorButtonSellectorActivity) client.d.b.a).onPurchasesUpdated(result, null);
                                } else {
                                    // skuId joins each item's String.valueOf text with ", "
                                    // between entries but not after the last, so two items give
                                    // "X, Y". It is used only in log messages.
                                    String skuId = "";
                                    for (int i = 0; i < skusToBuy.size(); i++) {
                                        String idsSoFar = String.valueOf(skuId);
                                        String itemText = String.valueOf(skusToBuy.get(i));
                                        skuId = c.b.b.a.a_2.e(new StringBuilder(idsSoFar.length() + itemText.length()), idsSoFar, itemText);
                                        if (i < skusToBuy.size() - 1) {
                                            skuId = String.valueOf(skuId).concat(", ");
                                        }
                                    }
                                    // Capacity 41 is the fixed text: 28 characters for the prefix,
                                    // 2 for the comma and space, and 11 for "item type: ".
                                    c.c.b.b.e.e.a_2.a("BillingClient", new StringBuilder(skuId.length() + 41 + skuType.length()).append("Constructing buy intent for ").append(skuId).append(", ").append("item type: ").append(skuType).toString());

                                    Callable buyIntentCall;

                                    // With client.l set, the extras Bundle is built here and
                                    // passed to f0 with a chosen number. Without it, g0 is used
                                    // when an old item string exists and c.b.a.a.l otherwise, and
                                    // neither gets the extras.
                                    if (client.l) {
                                        boolean isSubscriptionUpdate = client.m;
                                        boolean isBillingLoopAvailable = client.q;
                                        String paramString = client.b;
                                        Bundle extraParams = new Bundle();
                                        // client.b is stored under playBillingLibraryVersion in
                                        // every extras Bundle built here.
                                        extraParams.putString("playBillingLibraryVersion", paramString);
                                        // Each optional parameter is added only when set, so an
                                        // unset field leaves no key in the Bundle.
                                        if (params.f != 0) {
                                            extraParams.putInt("prorationMode", params.f);
                                        }
                                        if (!TextUtils.isEmpty(params.b)) {
                                            extraParams.putString("accountId", params.b);
                                        }

                                        if (!TextUtils.isEmpty(params.e)) {
                                            extraParams.putString("obfuscatedProfileId", params.e);
                                        }
                                        if (params.h) {
                                            extraParams.putBoolean("vr", true);
                                        }
                                        if (!TextUtils.isEmpty(params.c)) {
                                            extraParams.putStringArrayList("skusToReplace", new ArrayList(Arrays.asList(new String[] {params.c})));
                                        }

                                        if (!TextUtils.isEmpty(params.d)) {
                                            extraParams.putString("oldSkuPurchaseToken", params.d);
                                        }

                                        if (!TextUtils.isEmpty(null)) {
                                            extraParams.putString("oldSkuPurchaseId", null);
                                        }
                                        if (!TextUtils.isEmpty(null)) {
                                            extraParams.putString("paymentsSessionData", null);
                                        }
                                        // enablePendingPurchases is added only when both client.m
                                        // and client.q are true.
                                        if (isSubscriptionUpdate && isBillingLoopAvailable) {
                                            extraParams.putBoolean("enablePendingPurchases", true);
                                        }
                                        // The three offer lists get one entry per item, in order,
                                        // so index k in each refers to the same item.
                                        // skuDetailsTokens gets an entry only for a non-empty
                                        // token, so it may be shorter.
                                        ArrayList<String> skuDetailsTokens = new ArrayList<>();
                                        ArrayList<String> offerIdTokens = new ArrayList<>();
                                        ArrayList<String> offerIds = new ArrayList<>();
                                        ArrayList<Integer> offerTypes = new ArrayList<>();
                                        int n = skusToBuy.size();
                                        int firstSkuType = 0;
                                        boolean isOfferIdProvided = false;
                                        boolean isOfferIdTokenProvided = false;
                                        for (int k = 0; k < n; k++) {
                                            j itemDetails = skusToBuy.get(k);
                                            // optString returns an empty string for a missing key,
                                            // so an item without skuDetailsToken adds nothing.
                                            if (!itemDetails.b.optString("skuDetailsToken").isEmpty()) {
                                                skuDetailsTokens.add(itemDetails.b.optString("skuDetailsToken"));
                                            }
                                            String offerIdToken = "";
                                            // The token is read by parsing the raw string
                                            // itemDetails.a again. If parsing fails, the token
                                            // stays "" and the item counts as having none.
                                            try {
                                                offerIdToken = new JSONObject(itemDetails.a).optString("offer_id_token");
                                            } catch (JSONException e) {}
                                            String skuOfferId = itemDetails.b.optString("offer_id");
                                            int skuOfferType = itemDetails.b.optInt("offer_type");
                                            offerIdTokens.add(offerIdToken);
                                            // For example, tokens "" and "x" leave this flag true,
                                            // while the list still holds both entries so positions
                                            // match the items.
                                            isOfferIdTokenProvided |= !TextUtils.isEmpty(offerIdToken);
                                            offerIds.add(skuOfferId);
                                            isOfferIdProvided |= !TextUtils.isEmpty(skuOfferId);
                                            offerTypes.add(skuOfferType);
                                            // firstSkuType ends as 1 when any item has a non-zero
                                            // offer_type, and 0 otherwise.
                                            firstSkuType |= skuOfferType != 0 ? 1 : 0;
                                        }
                                        // Each list goes into the Bundle only if some item
                                        // supplied a value, so with no offers none of these keys
                                        // appear.
                                        if (!skuDetailsTokens.isEmpty()) {
                                            extraParams.putStringArrayList("skuDetailsTokens", skuDetailsTokens);
                                        }
                                        if (isOfferIdTokenProvided) {
                                            // Offer id tokens need client.o. Without it the
                                            // purchase is abandoned with t.h, and control jumps
                                            // past the labelled block to the result switch.
                                            if (client.o) {
                                                extraParams.putStringArrayList("SKU_OFFER_ID_TOKEN_LIST", offerIdTokens);
                                            } else {
                                                result = t.h;
                                                ((ColorButtonSellectorActivity) client.d.b.a).onPurchasesUpdated(result, null);
                                                break purchase;
                                            }
                                        }
                                        if (isOfferIdProvided) {
                                            extraParams.putStringArrayList("SKU_OFFER_ID_LIST", offerIds);
                                        }
                                        if (firstSkuType != 0) {
                                            extraParams.putIntegerArrayList("SKU_OFFER_TYPE_LIST", offerTypes);
                                        }

                                        // The same test later chooses number 15 when client.p is
                                        // also set.
                                        boolean isSkuPackageNameProvided = !TextUtils.isEmpty(mainSkuDetails.c());
                                        if (isSkuPackageNameProvided) {
                                            extraParams.putString("skuPackageName", mainSkuDetails.c());
                                        }
                                        if (!TextUtils.isEmpty(null)) {
                                            extraParams.putString("accountName", null);
                                        }
                                        // Each item after the first is listed by its a() value
                                        // under additionalSkus; the first item is passed to f0 on
                                        // its own.
                                        if (skusToBuy.size() > 1) {
                                            ArrayList<String> arrayList = new ArrayList<>(skusToBuy.size() - 1);
                                            for (int skuDetailsIndex = 1; skuDetailsIndex < skusToBuy.size(); skuDetailsIndex++) {
                                                arrayList.add(skusToBuy.get(skuDetailsIndex).a());
                                            }
                                            extraParams.putStringArrayList("additionalSkus", arrayList);
                                        }
                                        // When the activity's intent carries a PROXY_PACKAGE
                                        // extra, that package and its versionName from client.e's
                                        // package manager are added. An unknown package stores
                                        // "package not found" instead of failing.
                                        if (!TextUtils.isEmpty(activity.getIntent().getStringExtra("PROXY_PACKAGE"))) {
                                            String extraString = activity.getIntent().getStringExtra("PROXY_PACKAGE");
                                            extraParams.putString("proxyPackage", extraString);
                                            try {
                                                extraParams.putString("proxyPackageVersion", client.e.getPackageManager().getPackageInfo(extraString, 0).versionName);
                                            } catch (PackageManager.NameNotFoundException e) {
                                                extraParams.putString("proxyPackageVersion", "package not found");
                                            }
                                        }
                                        // The number handed to f0 is chosen in priority order: 15
                                        // when client.p is set and the package value is present,
                                        // else 9 when client.m is set, else 7 when params.h is
                                        // set, else 6. For example, p false and m true gives 9.
                                        int billingType = 6;
                                        if (client.p && isSkuPackageNameProvided) {
                                            billingType = 15;
                                        } else if (client.m) {
                                            billingType = 9;
                                        } else if (params.h) {
                                            billingType = 7;
                                        }
                                        buyIntentCall = new f0(client, billingType, mainSkuDetails, skuType, params, extraParams);
                                    } else {
                                        buyIntentCall = oldSkuString != null ? new g0(client, params, mainSkuDetails) : new c.b.a.a.l(client, mainSkuDetails, skuType);
                                    }
                                    // The get below waits at most 5000 ms for the Bundle; a
                                    // timeout or cancellation goes to the first catch.
                                    Future submit = client.e(buyIntentCall, 5000L, null);
                                    try {
                                        Bundle buyIntentBundle = (Bundle) submit.get(5000L, TimeUnit.MILLISECONDS);
                                        // The response code is read from the returned Bundle. Only
                                        // 0 starts ProxyBillingActivity with the BUY_INTENT
                                        // PendingIntent and sets result to t.k.
                                        int responseCode = c.c.b.b.e.e.a_2.d(buyIntentBundle, "BillingClient");
                                        c.c.b.b.e.e.a_2.e(buyIntentBundle, "BillingClient");
                                        if (responseCode == 0) {
                                            Intent bIntent = new Intent(activity, ProxyBillingActivity.class);
                                            bIntent.putExtra("BUY_INTENT", (PendingIntent) buyIntentBundle.getParcelable("BUY_INTENT"));
                                            activity.startActivity(bIntent);
                                            result = t.k;
                                        } else {
                                            // Capacity 52 is the 41-character prefix plus up to 11
                                            // characters for an int such as -2147483648.
                                            c.c.b.b.e.e.a_2.b("BillingClient", new StringBuilder(52).append("Unable to buy item, Error response code: ").append(responseCode).toString());
                                            // A non-zero code becomes a new g whose a holds that
                                            // code. It goes to client.d rather than to
                                            // onPurchasesUpdated, and it still drives the switch
                                            // below.
                                            g errorResult = new g();
                                            errorResult.a = responseCode;
                                            result = errorResult;
                                            client.d(errorResult);
                                        }
                                    } catch (TimeoutException | CancellationException e) {
                                        // Capacity 68 covers the fixed pieces (39, 11 and 18
                                        // characters) plus the id list; t.m is reported to the
                                        // activity.
                                        String skuIds = skuId;
                                        StringBuilder sb = new StringBuilder(skuIds.length() + 68);
                                        sb.append("Time out while launching billing flow: ; for sku: ");
                                        sb.append(skuIds);
                                        sb.append("; try to reconnect");
                                        c.c.b.b.e.e.a_2.b("BillingClient", sb.toString());
                                        result = t.m;
                                        ((ColorButtonSellectorActivity) client.d.b.a).onPurchasesUpdated(result, null);
                                    } catch (Exception e) {
                                        // Any other exception, such as the ExecutionException that
                                        // Future.get throws when the call fails, gives t.l.
                                        // Capacity 69 is the same sum with a 40-character first
                                        // piece.
                                        String skuIds = skuId;
                                        StringBuilder sb = new StringBuilder(skuIds.length() + 69);
                                        sb.append("Exception while launching billing flow: ; for sku: ");
                                        sb.append(skuIds);
                                        sb.append("; try to reconnect");
                                        c.c.b.b.e.e.a_2.b("BillingClient", sb.toString());
                                        result = t.l;
                                        ((ColorButtonSellectorActivity) client.d.b.a).onPurchasesUpdated(result, null);
                                    }
                                }
                            }
                        }
                    }
                }

                // Every path above assigns result, so its a field decides what happens. -3, -2,
                // -1, 3, 4 and 6 pick a snackbar text, 7 closes the dialog, and any other value,
                // including t.k's after a successful launch, returns with no message.
                switch (result.a) {
                    case -3:
                        // Snackbars attach to the dialog window's decor view, so the message
                        // appears in the dialog's window; 0 is passed as createSnackbar's second
                        // argument.
                        snackbar = activity.createSnackbar(callback.getWindow().getDecorView(), 0, "SERVICE_TIMEOUT");
                        break;
                    case -2:
                        snackbar = activity.createSnackbar(callback.getWindow().getDecorView(), 0, "FEATURE_NOT_SUPPORTED");
                        break;
                    case -1:
                        snackbar = activity.createSnackbar(callback.getWindow().getDecorView(), 0, "SERVICE_DISCONNECTED");
                        break;
                    case 3:
                        snackbar = activity.createSnackbar(callback.getWindow().getDecorView(), 0, "BILLING_UNAVAILABLE");
                        break;
                    case 4:
                        snackbar = activity.createSnackbar(callback.getWindow().getDecorView(), 0, "ITEM_UNAVAILABLE");
                        break;
                    case 6:
                        snackbar = activity.createSnackbar(callback.getWindow().getDecorView(), 0, "ERROR");
                        break;
                    case 7:
                        if (callback != null) {
                            callback.closeWithResult(requestCode);
                        }
                        return;
                    default:
                        return;
                }
            }
        } else {
            // A non-zero status shows its number after a fixed message prefix.
            snackbar = activity.createSnackbar(callback.getWindow().getDecorView(), 0, "Ошибка " + billingResult.a);
        }
        // Reached only from the message branches; the empty list, case 7 and the default case
        // return before this line.
        snackbar.h();
    }

}
