package com.belriria.student.feature.billing.parent

import com.belriria.student.model.billing.sales.SalesMode
import java.io.Serializable

/** The screen the shop's host opens with: the shop itself, or the sales page (paywall) for an offer. */
sealed class ShopActivityStartDestination : Serializable {
    data object Shop : ShopActivityStartDestination()
    data class Sales(val salesMode: SalesMode) : ShopActivityStartDestination()
}
