package userinput

import kotlinx.coroutines.flow.MutableStateFlow

/** The answer input bar: the text the user types, which the screen using the bar reads and clears. */
interface UserInputViewModel {
    fun getTextInput(): MutableStateFlow<String>
}

/** The input bar's state when typed input alone is used. */
class TypedUserInputViewModel : UserInputViewModel {
    private val text = MutableStateFlow("")

    override fun getTextInput(): MutableStateFlow<String> = text
}
