/*
 * The onboarding list's contract. The view observes the rows, the current selection and loading,
 * and takes one-off actions from the channel. It reports the step, row taps, Continue and the
 * source-language choice.
 */
package n9

import action.ActionChannel
import app.selection.Selection
import com.belriria.student.feature.choice_dialog.Choice
import com.belriria.student.feature.onboarding.onboarding_item.OnboardingItemAction
import com.belriria.student.feature.onboarding.onboarding_item.OnboardingItemStep
import kotlinx.coroutines.flow.StateFlow

/** The onboarding wizard's list (OnboardingItemViewModelImpl): one step's rows, the pick, Continue. */
interface ItemsContract {
    val actions: ActionChannel<OnboardingItemAction>
    val selectedItem: StateFlow<Selection?>
    val isLoading: StateFlow<Boolean>
    val items: StateFlow<List<ListItem>>
    fun setOnboardingStep(argument: OnboardingItemStep)
    fun onItemClicked(item: ListItem)
    fun onContinueButtonClicked()
    fun onChangeOrKeepSourceLanguageChoice(choice: Choice)
}
