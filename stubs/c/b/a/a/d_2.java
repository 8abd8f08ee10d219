package c.b.a.a;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for Play Billing's client, a store where nothing is bought: the connection succeeds,
 * owned items are none and a buy is answered BILLING_UNAVAILABLE (3). Only a test's own call to
 * own() makes an item owned; it is then listed and a buy of it is answered ITEM_ALREADY_OWNED (7).
 * Tasks run at once on the caller's thread; listeners hear the answers on the main thread.
 */
public class d_2 extends c_2 {
    private static final Set<String> owned = ConcurrentHashMap.newKeySet();
    private static final Set<String> acknowledged = ConcurrentHashMap.newKeySet();

    public final String b = "stand-in";
    public final Context e;
    public final Broadcast d;
    // Features this store offers: none beyond a plain in-app purchase.
    public boolean i, j, l, m, o, p, q;
    private boolean connected;
    private final Handler main = new Handler(Looper.getMainLooper());

    public d_2(Context context, i listener) {
        this.e = context;
        this.d = new Broadcast(listener);
    }

    /** A test's own call: the item becomes owned, not yet acknowledged. */
    public static void own(String sku) {
        owned.add(sku);
    }

    /** A test's own call: the store forgets every purchase. */
    public static void reset() {
        owned.clear();
        acknowledged.clear();
    }

    public boolean a() {
        return connected;
    }

    public g b() {
        return connected ? t.k : t.l;
    }

    public void d(final g result) {
        post(() -> d.b.a.onPurchasesUpdated(result, null));
    }

    public <T> Future<T> e(Callable<T> task, long timeoutMillis, Runnable onTimeout) {
        FutureTask<T> future = new FutureTask<>(task);
        future.run();
        return future;
    }

    /** Starts the connection; the listener hears OK. */
    public void f(final e_2 listener) {
        connected = true;
        post(() -> listener.a(t.k));
    }

    /** Acknowledges a purchase by its token. */
    public void c(String purchaseToken, final b_2 listener) {
        acknowledged.add(purchaseToken);
        post(() -> listener.a(t.k));
    }

    void post(Runnable task) {
        main.post(task);
    }

    List<h> ownedPurchases() throws JSONException {
        List<h> purchases = new ArrayList<>();
        for (String sku : owned) {
            String token = "token." + sku;
            purchases.add(new h(new JSONObject().put("productId", sku).put("purchaseState", 1)
                    .put("purchaseToken", token).put("acknowledged", acknowledged.contains(token)).toString()));
        }
        return purchases;
    }

    Bundle buyIntent(String sku) {
        Bundle bundle = new Bundle();
        bundle.putInt("RESPONSE_CODE", owned.contains(sku) ? 7 : 3);
        return bundle;
    }

    /** Where the purchases listener is kept: d.b.a. */
    public static class Broadcast {
        public final Receiver b;

        Broadcast(i listener) {
            this.b = new Receiver(listener);
        }
    }

    public static class Receiver {
        public final i a;

        Receiver(i listener) {
            this.a = listener;
        }
    }
}
