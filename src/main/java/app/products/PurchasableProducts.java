package app.products;

import java.util.List;

/**
 * The backend's purchasable list (GET products/purchasable): the items on sale, in the backend's order.
 * [first] is the item the family plan is offered on, or null when there is none.
 */
public record PurchasableProducts(List<Item> items) {

    public Item first() {
        return items == null || items.isEmpty() ? null : items.get(0);
    }

    /**
     * One purchasable item. fullPrice and introPeriod are the store ids of the related full-price
     * and cheapest (introductory) products, or null.
     */
    public record Item(
            String storeId,
            String title,
            String description,
            boolean isSubscription,
            int periodDays,
            String currencyCode,
            String priceCurrency,
            boolean isTrialAvailable,
            boolean hasIntroOffer,
            String fullPrice,
            String introPeriod
    ) {
    }
}
