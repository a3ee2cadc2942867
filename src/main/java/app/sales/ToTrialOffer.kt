package app.sales

import android.os.Bundle
import androidx.core.os.bundleOf
import androidx.navigation.NavDirections
import com.belriria.student.R
import com.belriria.student.feature.billing.parent.ShopActivity
import com.belriria.student.model.billing.sales.SalesPosition

/** From the sales page to the trial offer: the shop's products for [position]. */
data class ToTrialOffer(val position: SalesPosition) : NavDirections {
    override val actionId: Int get() = R.id.action_salesFragment_to_shopFragment
    override val arguments: Bundle get() = bundleOf(ShopActivity.SALES_POSITION to position)
}

/** From the sales page to the subscription offer: the shop's products for [position], its back button as given. */
data class ToSubscriptionOffer(val isBackButtonEnabled: Boolean, val position: SalesPosition) : NavDirections {
    override val actionId: Int get() = R.id.action_salesFragment_to_shopFragment
    override val arguments: Bundle
        get() = bundleOf(ShopActivity.SALES_POSITION to position, ShopActivity.IS_BACK_BUTTON_ENABLED to isBackButtonEnabled)
}
