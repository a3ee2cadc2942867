package di

import javax.inject.Provider
import userinput.TypedUserInputViewModel
import userinput.UserInputViewModel

/** A new input bar state for each screen that asks. */
class UserInputViewModelProvider : Provider<UserInputViewModel> {
    override fun get(): UserInputViewModel = TypedUserInputViewModel()
}
