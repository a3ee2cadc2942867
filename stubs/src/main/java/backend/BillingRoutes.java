/*
 * Part of the stand-in backend (see StubBackend): the billing routes. The products the backend sells come
 * from sample-course.json ("billing"); each user's purchases and redeemed codes are kept in memory, keyed by
 * the user's bearer token. Purchases come only from the store's purchases that the app sends to restore (they make
 * the signed-in account Pro, and the last subscription among them is the account's subscription payment);
 * promotion codes exist only when a test adds them (addPromotionCode, addDiscountCode); a redeemed one is kept
 * on the user's account with its coupon, and a PRO coupon makes the account Pro. A product's trial is offered while the user has bought nothing.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public final class BillingRoutes {
    private static final int NOTHING_TO_RESTORE = 625;
    private static final int CANCEL_NOT_POSSIBLE = 620;

    private final Map<String, JsonObject> products = new LinkedHashMap<>();
    private final List<String> purchasable = new ArrayList<>();
    private final String baseSubscription;
    private final Map<String, List<JsonObject>> purchases = new HashMap<>();
    private final Map<String, Integer> promotionCodes = new HashMap<>();
    private final Map<String, List<Long>> openedNotifications = new HashMap<>();
    private StubBackend backend;

    private BillingRoutes(JsonObject billing) {
        for (JsonElement product : billing.getAsJsonArray("products")) {
            products.put(product.getAsJsonObject().get("storeId").getAsString(), product.getAsJsonObject());
        }
        for (JsonElement id : billing.getAsJsonArray("purchasable")) purchasable.add(id.getAsString());
        baseSubscription = billing.get("baseSubscription").getAsString();
    }

    private static final Map<StubBackend, BillingRoutes> REGISTERED = new java.util.WeakHashMap<>();

    /** The billing routes of [backend]. */
    public static synchronized BillingRoutes of(StubBackend backend) {
        return REGISTERED.get(backend);
    }

    public static synchronized BillingRoutes register(StubBackend backend) {
        BillingRoutes routes = new BillingRoutes(backend.sample.getAsJsonObject("billing"));
        REGISTERED.put(backend, routes);
        routes.backend = backend;
        backend.route("GET", "/products", r -> routes.products(r));
        backend.route("GET", "/products/purchasable", r -> routes.purchasable(r));
        backend.route("GET", "/purchases", r -> routes.purchasesOf(r));
        backend.route("GET", "/purchases/product", r -> routes.purchasedProduct(r));
        backend.route("POST", "/purchases/restore", r -> routes.restore(r));
        backend.route("POST", "/promotion-codes/redeem", r -> routes.redeem(r));
        backend.route("GET", "/sales", r -> routes.sales(r));
        backend.route("POST", "/subscriptions/cancel", r -> routes.cancel(r));
        backend.route("POST", "/notifications/{id}/opened", r -> routes.notificationOpened(r));
        return routes;
    }

    /** A test's own call: a promotion code that grants [days] of Pro, once. */
    public synchronized void addPromotionCode(String code, int days) {
        promotionCodes.put(code, days);
    }

    /** A test's own call: a promotion code for a discount on the offer (no days of Pro), once. */
    public synchronized void addDiscountCode(String code) {
        promotionCodes.put(code, 0);
    }

    private static String user(StubBackend.Request request) {
        return request.token == null ? "" : request.token;
    }

    private synchronized List<JsonObject> purchasesOf(String user) {
        return purchases.computeIfAbsent(user, u -> new ArrayList<>());
    }

    private boolean trialAvailable(String user, JsonObject product) {
        return product.get("trialDays").getAsInt() > 0 && purchasesOf(user).isEmpty();
    }

    /** A product as the app's Product: the store's prices stay empty until the app asks the store. */
    private JsonObject product(String user, JsonObject item) {
        JsonObject product = new JsonObject();
        for (String key : new String[]{"storeId", "title", "description", "isSubscription", "periodDays",
                "currencyCode", "priceCurrency", "hasIntroOffer"}) {
            product.add(key, item.get(key));
        }
        product.addProperty("isTrialAvailable", trialAvailable(user, item));
        product.addProperty("family", "SINGLE");
        product.addProperty("introPrice", "");
        product.addProperty("introPriceAmountMicros", 0);
        product.addProperty("priceAmountMicros", 0);
        product.addProperty("price", "");
        product.add("relatedFullPriceProductId", item.get("fullPrice"));
        product.add("relatedCheapestProductId", item.get("introPeriod"));
        return product;
    }

    private Object products(StubBackend.Request request) {
        JsonArray list = new JsonArray();
        for (JsonObject item : products.values()) list.add(product(user(request), item));
        return list;
    }

    private Object purchasable(StubBackend.Request request) {
        JsonArray items = new JsonArray();
        for (String id : purchasable) {
            JsonObject item = products.get(id).deepCopy();
            item.addProperty("isTrialAvailable", trialAvailable(user(request), item));
            item.remove("trialDays");
            items.add(item);
        }
        JsonObject answer = new JsonObject();
        answer.add("items", items);
        return answer;
    }

    private Object purchasesOf(StubBackend.Request request) {
        JsonArray list = new JsonArray();
        purchasesOf(user(request)).forEach(list::add);
        return list;
    }

    private Object purchasedProduct(StubBackend.Request request) {
        List<JsonObject> bought = purchasesOf(user(request));
        if (bought.isEmpty()) return JsonNull.INSTANCE;
        String storeId = bought.get(bought.size() - 1).get("storeId").getAsString();
        return product(user(request), products.get(storeId));
    }

    /** Keeps the store purchases of products the backend sells; 625 when the user then has none. */
    private synchronized Object restore(StubBackend.Request request) {
        List<JsonObject> bought = purchasesOf(user(request));
        JsonArray sent = request.body.has("purchases") ? request.body.getAsJsonArray("purchases") : new JsonArray();
        for (JsonElement element : sent) {
            JsonObject purchase = element.getAsJsonObject();
            String token = purchase.get("purchaseToken").getAsString();
            boolean known = bought.stream().anyMatch(p -> p.get("purchaseToken").getAsString().equals(token));
            if (!known && products.containsKey(purchase.get("storeId").getAsString())) bought.add(purchase);
        }
        if (bought.isEmpty()) throw new StubBackend.ApiException(NOTHING_TO_RESTORE, "No purchase to restore");
        try {
            // A kept purchase makes the signed-in account Pro (a token of no account keeps only its purchases); its
            // subscription payment is the last kept subscription, bought in the Play store.
            JsonObject account = UserRoutes.of(backend).account(request);
            account.addProperty("isPro", true);
            for (JsonObject purchase : bought) {
                String storeId = purchase.get("storeId").getAsString();
                if (!products.get(storeId).get("isSubscription").getAsBoolean()) continue;
                account.addProperty("productId", storeId);
                account.addProperty("subscriptionProvider", "GOOGLE_PLAY");
            }
        } catch (StubBackend.ApiException signedOut) {
            // no account to make Pro
        }
        JsonArray list = new JsonArray();
        bought.forEach(list::add);
        JsonObject answer = new JsonObject();
        answer.add("purchases", list);
        return answer;
    }

    private synchronized Object redeem(StubBackend.Request request) {
        String code = request.param("code");
        Integer days = code == null ? null : promotionCodes.remove(code);
        if (days == null) throw new StubBackend.ApiException(404, "Unknown promotion code");
        // The redeemed code stays with the user's account (its "promotionCode"), with its coupon's kind.
        JsonObject coupon = new JsonObject();
        coupon.addProperty("type", days > 0 ? "PRO" : "DISCOUNT");
        JsonObject promotionCode = new JsonObject();
        promotionCode.addProperty("code", code);
        promotionCode.add("coupon", coupon);
        JsonObject account = UserRoutes.of(backend).account(request);
        account.add("promotionCode", promotionCode);
        // A PRO coupon makes the account Pro.
        if (days > 0) account.addProperty("isPro", true);
        JsonObject subscription = new JsonObject();
        subscription.add("storeId", JsonNull.INSTANCE);
        subscription.addProperty("periodDays", days);
        subscription.addProperty("expiresAt", System.currentTimeMillis() + TimeUnit.DAYS.toMillis(days));
        return subscription;
    }

    /** The offer of the request's "position" (default SHOP); the lesson results send it to a free user. */
    JsonObject sales(StubBackend.Request request) {
        String position = request.param("position");
        JsonObject info = new JsonObject();
        info.addProperty("salesPosition", position == null ? "SHOP" : position);
        info.addProperty("userHasTrial", trialAvailable(user(request), products.get(baseSubscription)));
        info.addProperty("storeId", baseSubscription);
        return info;
    }

    /** Notes that the user opened a (sales) notification. */
    private synchronized Object notificationOpened(StubBackend.Request request) {
        long id;
        try {
            id = Long.parseLong(request.param("id"));
        } catch (NumberFormatException e) {
            throw new StubBackend.ApiException(400, "Invalid notification id");
        }
        openedNotifications.computeIfAbsent(user(request), u -> new ArrayList<>()).add(id);
        return null;
    }

    /** The notifications the user with [token] opened, in order. */
    public synchronized List<Long> openedNotifications(String token) {
        return new ArrayList<>(openedNotifications.getOrDefault(token, List.of()));
    }

    /** Ends the user's subscriptions; 620 when the user has none to cancel. */
    private synchronized Object cancel(StubBackend.Request request) {
        String token = request.param("token");
        List<JsonObject> bought = purchasesOf(token == null ? user(request) : token);
        boolean removed = bought.removeIf(p -> products.get(p.get("storeId").getAsString()).get("isSubscription").getAsBoolean());
        if (!removed) throw new StubBackend.ApiException(CANCEL_NOT_POSSIBLE, "No subscription to cancel");
        return null;
    }
}
