/*
 * Supplies either the empty screen state or a view model factory, depending on kind; every call to
 * the factory kind builds a new factory.
 */
package app.lambdas2

import androidx.lifecycle.viewmodel.InitializerViewModelFactoryBuilder
import app.initializers.InitializerLambda
import app.savedstate.SavedStateSupport
import app.screens.ScreenState
import kotlin.jvm.functions.Function0

internal class ProviderLambda(
    private val kind: Int,
) : Function0<Any?> {
    override fun invoke(): Any? = when (kind) {
        0 -> ScreenState.Empty
        else -> {
            val builder = InitializerViewModelFactoryBuilder()
            // Registers the only initializer this factory offers.
            builder.addInitializer(SavedStateSupport.StateViewModel::class, InitializerLambda(4))
            builder.build()
        }
    }
}
