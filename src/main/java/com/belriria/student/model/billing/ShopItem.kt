package com.belriria.student.model.billing

import androidx.annotation.StringRes
import com.belriria.student.feature.billing.shop.FaqItem

/** The rows of the shop: the trial notice, a card per product, the FAQ and the footer. */
sealed class ShopItem {
    data class TrialNotice(val hasTrialPeriod: Boolean, @StringRes val text: Int) : ShopItem()

    /** A product's card; while loading, a placeholder without product. */
    data class ProductCard(
        val id: String,
        val product: Product?,
        val isLoading: Boolean,
        val isSelected: Boolean,
    ) : ShopItem()

    /** The FAQ, with the question that is open, if any. */
    data class Info(val openFaqItem: FaqItem?) : ShopItem()

    data class Footer(val hasTrialPeriod: Boolean) : ShopItem()
}

/** What the shop shows until its products are loaded: loading cards between the notice and the FAQ. */
fun defaultShopItems(): List<ShopItem> = buildList {
    add(ShopItem.TrialNotice(hasTrialPeriod = false, text = com.belriria.student.R.string.shop_header))
    repeat(LOADING_CARDS) { add(ShopItem.ProductCard(id = "product_card_$it", product = null, isLoading = true, isSelected = false)) }
    add(ShopItem.Info(null))
    add(ShopItem.Footer(hasTrialPeriod = false))
}

private const val LOADING_CARDS = 3
