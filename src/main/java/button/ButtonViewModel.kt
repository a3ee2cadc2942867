package button

import kotlinx.coroutines.flow.StateFlow

/** A screen's label and primary button: the texts it shows and the action of the button. */
interface ButtonViewModel {
    val label: StateFlow<String>
    val buttonText: StateFlow<String>
    fun onPrimaryButtonClicked()
}
