package nav

import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.navigation.NavArgs
import androidx.navigation.NavController
import androidx.navigation.NavDirections
import androidx.navigation.fragment.DialogFragmentNavigator
import androidx.navigation.fragment.FragmentNavigator
import kotlin.reflect.KClass

/** The arguments of a dialog destination, which name the destination they open. */
interface DialogArgs : NavArgs {
    val destinationId: Int
    fun toBundle(): Bundle
}

/** Opens the dialog of [args] over the current destination. */
fun NavController.dialogNavigate(args: DialogArgs) = navigate(args.destinationId, args.toBundle())

/** Follows [directions] to a modal screen of class [modal], unless that screen is already showing. */
fun NavController.modalNavigate(directions: NavDirections, modal: KClass<out Fragment>) {
    val shown = when (val current = currentDestination) {
        is DialogFragmentNavigator.Destination -> current.className
        is FragmentNavigator.Destination -> current.className
        else -> null
    }
    if (shown != modal.java.name) navigate(directions)
}
