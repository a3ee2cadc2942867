/*
 * Part of the stand-in for the Play Store's billing service (see playstore.PlayStoreStandIn): the billing
 * library builds ProductDetails only from the store's JSON, through a constructor it keeps to its package,
 * so the stand-in reaches it from here.
 */
package com.android.billingclient.api;

import org.json.JSONException;

public final class StoreDetailsJson {
    private StoreDetailsJson() {
    }

    public static ProductDetails productDetails(String json) throws JSONException {
        return new ProductDetails(json);
    }
}
