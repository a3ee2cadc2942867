package choicedialog

import com.belriria.student.feature.choice_dialog.ChoiceType
import kotlinx.coroutines.flow.StateFlow

/** A choice dialog (ChoiceViewModelImpl): what it asks, and which of its two buttons is busy. */
interface ChoiceViewModel {
    val choice: StateFlow<ChoiceType?>
    val buttonLoadingState: StateFlow<ButtonLoadingState>
    fun onPrimaryButtonClick()
    fun onSecondaryButtonClick()
}

/** Which button of the dialog shows its spinner. */
enum class ButtonLoadingState { NOT_LOADING, PRIMARY_BUTTON_LOADING, SECONDARY_BUTTON_LOADING }
