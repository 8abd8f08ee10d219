package c.b.a.a;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the details query task: the store knows every id asked for, and the answer goes
 * to the listener on the main thread.
 */
public class o implements Callable<Void> {
    public final d_2 client;
    public final String type;
    public final List<v> skus;
    public final k listener;

    public o(d_2 client, String type, List<v> skus, k listener) {
        this.client = client;
        this.type = type;
        this.skus = skus;
        this.listener = listener;
    }

    @Override
    public Void call() throws JSONException {
        final List<j> details = new ArrayList<>();
        for (v sku : skus) {
            details.add(new j(new JSONObject().put("productId", sku.a).put("type", type).put("title", sku.a).toString()));
        }
        client.post(() -> listener.a(t.k, details));
        return null;
    }
}
