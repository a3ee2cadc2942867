package di

import javax.inject.Provider
import userinput.UserInputViewModel

/** A new input bar for each screen that asks. */
class UserInputViewModelProvider(private val create: () -> UserInputViewModel) : Provider<UserInputViewModel> {
    override fun get(): UserInputViewModel = create()
}
