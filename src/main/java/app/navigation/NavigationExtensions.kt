package app.navigation

import androidx.navigation.NavController
import androidx.navigation.NavDirections

/**
 * Navigates by [directions] only when the current destination has its action, so a second tap (or an action
 * that arrives after the screen left) doesn't crash on an unknown action.
 */
fun NavController.safeNavigate(directions: NavDirections) {
    if (currentDestination?.getAction(directions.actionId) != null) navigate(directions)
}
