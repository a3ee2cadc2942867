package app.lambdas2

import androidx.databinding.ViewDataBinding
import com.belriria.student.databinding.ItemDraririaBinding
import com.belriria.student.feature.dashboard.learning.lesson.lesson_menu.DrariRiaFragment
import com.belriria.student.feature.dashboard.settings.ui_mode_switcher.UiModeSwitcherFragment

/**
 * Row binders, (binding, item), of several screens in one class (R8 merged such lambdas); [kind] picks the screen,
 * [fragment] is that screen.
 */
class FragmentItemLambda(
    private val fragment: Any,
    private val kind: Int,
) : (Any?, Any?) -> Any? {

    override fun invoke(p1: Any?, p2: Any?): Any? = when (kind) {
        // The UI mode rows follow the sheet's view lifecycle.
        2 -> {
            (p1 as ViewDataBinding).lifecycleOwner = (fragment as UiModeSwitcherFragment).viewLifecycleOwner
            Unit
        }
        // The lesson menu row: its switch reports to the menu's view model.
        else -> (p1 as ItemDraririaBinding).setViewModel((fragment as DrariRiaFragment).viewModel)
    }
}
