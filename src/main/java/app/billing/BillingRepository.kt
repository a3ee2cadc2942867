package app.billing

import android.app.Activity
import app.chatbot.callbacks.PurchaseStateSource
import app.products.ProductQuery
import app.stream.StreamSource
import com.belriria.student.model.billing.Product
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.StateFlow

interface BillingRepository {
    fun observeProducts(): StreamSource
    /**
     * Starting a purchase needs an Activity, so it cannot run from a background context.
     */
    fun launchPurchase(activity: Activity, productId: String): Flow<*>
    fun observePurchaseEvents(): Ld.l_2<*>
    fun observePurchases(): Kd.j0_2<*>
    fun observePrice(product: ProductQuery): Kd.j0_2<*>
    /**
     * As a StateFlow, the count always holds a current value.
     */
    fun observeCount(): StateFlow<Int>
    fun observeBillingState(): Kd.j0_2<*>

    fun getPurchaseState(context: Product): PurchaseStateSource
}
