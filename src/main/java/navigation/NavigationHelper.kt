package navigation

import androidx.navigation.NavController
import androidx.navigation.NavDirections

/** Navigation that a second tap can't break: an action the current destination doesn't have is dropped. */
object NavigationHelper {
    fun navigate(navController: NavController, directions: NavDirections) {
        if (navController.currentDestination?.getAction(directions.actionId) != null) navController.navigate(directions)
    }
}
