@file:JvmName("ShopNavigation")

package shop

import android.app.Activity
import android.content.Intent
import com.belriria.student.feature.billing.parent.ShopActivityStartDestination

/**
 * Opens the shop's host (helper shopclass's ShopActivity, by the agreed name) at [startDestination]. The shop's
 * own version of this file, with its mode and sales position, replaces this one when it lands.
 */
fun Activity.openShop(startDestination: ShopActivityStartDestination) {
    startActivity(
        Intent().setClassName(this, "com.belriria.student.feature.billing.parent.ShopActivity")
            .putExtra("startDestination", startDestination)
    )
}
