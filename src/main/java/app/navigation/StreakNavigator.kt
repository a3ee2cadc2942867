/*
 * Leaves a streak screen by popping the navigation back stack; the companion builds the navigator
 * from a fragment's own NavController.
 */
package app.navigation

import androidx.fragment.app.Fragment
import androidx.navigation.NavController
import androidx.navigation.fragment.findNavController

/** Leaves a streak screen the way it came. */
class StreakNavigator(private val navController: NavController) {
    fun onBackPressed() {
        navController.popBackStack()
    }

    companion object {
        fun of(fragment: Fragment) = StreakNavigator(fragment.findNavController())
    }
}
