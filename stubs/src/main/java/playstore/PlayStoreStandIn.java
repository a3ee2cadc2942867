/*
 * Stand-in for the Play Store's billing service, which is not rebuilt: a BillingClient (the billing
 * library's public client API) that answers as the store does for an account that has paid nothing.
 * It sells the products of its catalogue (playstore/catalogue.json), offers a product's free trial only
 * to an account that never bought it, owns no purchases, and lets a purchase flow end unpaid. Only a
 * test's own call (Account.approveNextPurchase) makes the next purchase flow end with a purchase.
 * The library keeps its request parameters behind unnamed accessors (zza, zzb, zzh), read here only.
 */
package playstore;

import android.app.Activity;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.AlternativeBillingOnlyAvailabilityListener;
import com.android.billingclient.api.AlternativeBillingOnlyInformationDialogListener;
import com.android.billingclient.api.AlternativeBillingOnlyReportingDetailsListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingConfigResponseListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.ExternalOfferAvailabilityListener;
import com.android.billingclient.api.ExternalOfferInformationDialogListener;
import com.android.billingclient.api.ExternalOfferReportingDetailsListener;
import com.android.billingclient.api.GetBillingConfigParams;
import com.android.billingclient.api.InAppMessageParams;
import com.android.billingclient.api.InAppMessageResponseListener;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryResponseListener;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchaseHistoryParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.android.billingclient.api.StoreDetailsJson;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Currency;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public final class PlayStoreStandIn extends BillingClient {

    /** The store's side of one device account: its catalogue, what it bought, and a test's approval. */
    public static final class Account {
        private final Map<String, JSONObject> catalogue = new LinkedHashMap<>();
        private final List<Purchase> owned = new ArrayList<>();
        private boolean nextPurchaseApproved;

        public Account() {
            try (InputStream in = Account.class.getResourceAsStream("catalogue.json")) {
                JSONArray items = new JSONArray(new String(in.readAllBytes(), StandardCharsets.UTF_8));
                for (int i = 0; i < items.length(); i++) {
                    JSONObject item = items.getJSONObject(i);
                    catalogue.put(item.getString("productId"), item);
                }
            } catch (Exception e) {
                throw new IllegalStateException("Play Store stand-in catalogue", e);
            }
        }

        /** A test's own call: the next purchase flow ends paid, as if the user had paid in the store. */
        public synchronized void approveNextPurchase() {
            nextPurchaseApproved = true;
        }

        synchronized boolean takeApproval() {
            boolean approved = nextPurchaseApproved;
            nextPurchaseApproved = false;
            return approved;
        }

        synchronized boolean owns(String productId) {
            for (Purchase purchase : owned) {
                if (purchase.getProducts().contains(productId)) return true;
            }
            return false;
        }
    }

    private final Account account;
    private final PurchasesUpdatedListener listener;
    private int state = ConnectionState.DISCONNECTED;

    public PlayStoreStandIn(Account account, PurchasesUpdatedListener listener) {
        this.account = account;
        this.listener = listener;
    }

    private static BillingResult result(int code) {
        return BillingResult.newBuilder().setResponseCode(code).build();
    }

    @Override
    public int getConnectionState() {
        return state;
    }

    @Override
    public boolean isReady() {
        return state == ConnectionState.CONNECTED;
    }

    @Override
    public void startConnection(BillingClientStateListener stateListener) {
        state = ConnectionState.CONNECTED;
        stateListener.onBillingSetupFinished(result(BillingResponseCode.OK));
    }

    @Override
    public void endConnection() {
        state = ConnectionState.CLOSED;
    }

    @Override
    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener responseListener) {
        if (!isReady()) {
            responseListener.onProductDetailsResponse(result(BillingResponseCode.SERVICE_DISCONNECTED), Collections.emptyList());
            return;
        }
        List<ProductDetails> details = new ArrayList<>();
        try {
            for (Object requested : (List<?>) params.zza()) {
                QueryProductDetailsParams.Product product = (QueryProductDetailsParams.Product) requested;
                JSONObject item = account.catalogue.get(product.zza());
                if (item != null && item.getString("type").equals(product.zzb())) {
                    details.add(StoreDetailsJson.productDetails(detailsJson(item).toString()));
                }
            }
        } catch (JSONException e) {
            responseListener.onProductDetailsResponse(result(BillingResponseCode.ERROR), Collections.emptyList());
            return;
        }
        responseListener.onProductDetailsResponse(result(BillingResponseCode.OK), details);
    }

    /** The store's JSON of one product; the free trial phase only while the account never bought it. */
    private JSONObject detailsJson(JSONObject item) throws JSONException {
        String productId = item.getString("productId");
        JSONObject json = new JSONObject()
                .put("productId", productId)
                .put("type", item.getString("type"))
                .put("title", item.getString("title"))
                .put("name", item.getString("title"))
                .put("description", item.getString("title"))
                .put("packageName", "com.belriria.student");
        JSONObject price = phase(item.getLong("priceAmountMicros"), item.getString("priceCurrencyCode"),
                item.optString("billingPeriod", ""), 1, 0);
        if (item.getString("type").equals(ProductType.SUBS)) {
            JSONArray offers = new JSONArray();
            String trial = item.optString("freeTrialPeriod", "");
            if (!trial.isEmpty() && !account.owns(productId)) {
                JSONArray phases = new JSONArray()
                        .put(phase(0, item.getString("priceCurrencyCode"), trial, 2, 1))
                        .put(price);
                offers.put(offer(productId, "free-trial", phases));
            }
            offers.put(offer(productId, null, new JSONArray().put(price)));
            json.put("subscriptionOfferDetails", offers);
        } else {
            price.put("offerIdToken", productId + ":buy");
            json.put("oneTimePurchaseOfferDetails", price);
        }
        return json;
    }

    private static JSONObject offer(String productId, String offerId, JSONArray phases) throws JSONException {
        JSONObject offer = new JSONObject()
                .put("basePlanId", "base")
                .put("offerIdToken", productId + ":" + (offerId == null ? "base" : offerId))
                .put("offerTags", new JSONArray())
                .put("pricingPhases", phases);
        if (offerId != null) offer.put("offerId", offerId);
        return offer;
    }

    private static JSONObject phase(long micros, String currency, String period, int recurrenceMode, int cycles)
            throws JSONException {
        NumberFormat format = NumberFormat.getCurrencyInstance();
        format.setCurrency(Currency.getInstance(currency));
        return new JSONObject()
                .put("priceAmountMicros", micros)
                .put("priceCurrencyCode", currency)
                .put("formattedPrice", micros == 0 ? "Free" : format.format(micros / 1_000_000.0))
                .put("billingPeriod", period)
                .put("recurrenceMode", recurrenceMode)
                .put("billingCycleCount", cycles);
    }

    @Override
    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener responseListener) {
        List<Purchase> purchases = new ArrayList<>();
        synchronized (account) {
            for (Purchase purchase : account.owned) {
                JSONObject item = account.catalogue.get(purchase.getProducts().get(0));
                if (item != null && item.optString("type").equals(params.zza())) purchases.add(purchase);
            }
        }
        responseListener.onQueryPurchasesResponse(result(isReady() ? BillingResponseCode.OK : BillingResponseCode.SERVICE_DISCONNECTED), purchases);
    }

    @Override
    public void queryPurchasesAsync(String productType, PurchasesResponseListener responseListener) {
        queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType(productType).build(), responseListener);
    }

    @Override
    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener responseListener) {
        synchronized (account) {
            for (Purchase purchase : account.owned) {
                if (purchase.getPurchaseToken().equals(params.getPurchaseToken())) {
                    responseListener.onAcknowledgePurchaseResponse(result(BillingResponseCode.OK));
                    return;
                }
            }
        }
        responseListener.onAcknowledgePurchaseResponse(result(BillingResponseCode.ITEM_NOT_OWNED));
    }

    /**
     * Opens the store's purchase sheet for the product and reports its end to the listener: unpaid
     * (USER_CANCELED) unless a test approved this purchase.
     */
    @Override
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!isReady()) return result(BillingResponseCode.SERVICE_DISCONNECTED);
        List<?> products = params.zzh();
        if (products == null || products.isEmpty()) return result(BillingResponseCode.DEVELOPER_ERROR);
        String productId = ((BillingFlowParams.ProductDetailsParams) products.get(0)).zza().getProductId();
        if (!account.catalogue.containsKey(productId)) return result(BillingResponseCode.ITEM_UNAVAILABLE);
        if (account.owns(productId)) return result(BillingResponseCode.ITEM_ALREADY_OWNED);
        if (!account.takeApproval()) {
            listener.onPurchasesUpdated(result(BillingResponseCode.USER_CANCELED), null);
            return result(BillingResponseCode.OK);
        }
        Purchase purchase;
        try {
            String token = UUID.randomUUID().toString();
            purchase = new Purchase(new JSONObject()
                    .put("orderId", "GPA.stand-in-" + token.substring(0, 8))
                    .put("packageName", "com.belriria.student")
                    .put("productIds", new JSONArray().put(productId))
                    .put("purchaseTime", System.currentTimeMillis())
                    .put("purchaseState", 0)
                    .put("purchaseToken", token)
                    .put("quantity", 1)
                    .put("acknowledged", false)
                    .toString(), "");
        } catch (JSONException e) {
            return result(BillingResponseCode.ERROR);
        }
        synchronized (account) {
            account.owned.add(purchase);
        }
        List<Purchase> purchases = new ArrayList<>();
        purchases.add(purchase);
        listener.onPurchasesUpdated(result(BillingResponseCode.OK), purchases);
        return result(BillingResponseCode.OK);
    }

    // What the app never calls: the store answers that it does not offer it here.

    @Override
    public BillingResult isFeatureSupported(String feature) {
        return result(BillingResponseCode.FEATURE_NOT_SUPPORTED);
    }

    @Override
    public BillingResult showAlternativeBillingOnlyInformationDialog(Activity activity, AlternativeBillingOnlyInformationDialogListener l) {
        return result(BillingResponseCode.FEATURE_NOT_SUPPORTED);
    }

    @Override
    public BillingResult showExternalOfferInformationDialog(Activity activity, ExternalOfferInformationDialogListener l) {
        return result(BillingResponseCode.FEATURE_NOT_SUPPORTED);
    }

    @Override
    public BillingResult showInAppMessages(Activity activity, InAppMessageParams params, InAppMessageResponseListener l) {
        return result(BillingResponseCode.FEATURE_NOT_SUPPORTED);
    }

    @Override
    public void consumeAsync(ConsumeParams params, ConsumeResponseListener l) {
        l.onConsumeResponse(result(BillingResponseCode.FEATURE_NOT_SUPPORTED), params.getPurchaseToken());
    }

    @Override
    public void createAlternativeBillingOnlyReportingDetailsAsync(AlternativeBillingOnlyReportingDetailsListener l) {
        l.onAlternativeBillingOnlyTokenResponse(result(BillingResponseCode.FEATURE_NOT_SUPPORTED), null);
    }

    @Override
    public void createExternalOfferReportingDetailsAsync(ExternalOfferReportingDetailsListener l) {
        l.onExternalOfferReportingDetailsResponse(result(BillingResponseCode.FEATURE_NOT_SUPPORTED), null);
    }

    @Override
    public void getBillingConfigAsync(GetBillingConfigParams params, BillingConfigResponseListener l) {
        l.onBillingConfigResponse(result(BillingResponseCode.FEATURE_NOT_SUPPORTED), null);
    }

    @Override
    public void isAlternativeBillingOnlyAvailableAsync(AlternativeBillingOnlyAvailabilityListener l) {
        l.onAlternativeBillingOnlyAvailabilityResponse(result(BillingResponseCode.FEATURE_NOT_SUPPORTED));
    }

    @Override
    public void isExternalOfferAvailableAsync(ExternalOfferAvailabilityListener l) {
        l.onExternalOfferAvailabilityResponse(result(BillingResponseCode.FEATURE_NOT_SUPPORTED));
    }

    @Override
    public void queryPurchaseHistoryAsync(QueryPurchaseHistoryParams params, PurchaseHistoryResponseListener l) {
        l.onPurchaseHistoryResponse(result(BillingResponseCode.FEATURE_NOT_SUPPORTED), null);
    }

    @Override
    public void queryPurchaseHistoryAsync(String productType, PurchaseHistoryResponseListener l) {
        l.onPurchaseHistoryResponse(result(BillingResponseCode.FEATURE_NOT_SUPPORTED), null);
    }

    @Override
    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener l) {
        l.onSkuDetailsResponse(result(BillingResponseCode.FEATURE_NOT_SUPPORTED), null);
    }
}
