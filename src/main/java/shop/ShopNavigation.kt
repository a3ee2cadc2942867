@file:JvmName("ShopNavigation")

package shop

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.belriria.student.feature.billing.parent.ShopActivity
import com.belriria.student.feature.billing.parent.ShopActivityMode
import com.belriria.student.feature.billing.parent.ShopActivityStartDestination
import com.belriria.student.model.billing.sales.SalesPosition

/** Opens the shop's host at [startDestination]; the shop loads the products offered at [salesPosition]. */
fun Activity.openShop(
    startDestination: ShopActivityStartDestination,
    mode: ShopActivityMode? = null,
    salesPosition: SalesPosition? = null,
) {
    startActivity(shopIntent(this, startDestination, mode, salesPosition))
}

/** The intent that opens the shop's host, as [openShop] does. */
fun shopIntent(
    context: Context,
    startDestination: ShopActivityStartDestination,
    mode: ShopActivityMode? = null,
    salesPosition: SalesPosition? = null,
): Intent =
    Intent(context, ShopActivity::class.java)
        .putExtra(ShopActivity.START_DESTINATION, startDestination)
        .putExtra(ShopActivity.MODE, mode ?: ShopActivityMode.DASHBOARD)
        .putExtra(ShopActivity.SALES_POSITION, salesPosition ?: SalesPosition.SHOP)
