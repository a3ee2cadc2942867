package userinput

import app.practice.view.SearchLessonsView

/**
 * The answer input bar as the chat names it: the bar's own view model (UserInputViewModelImpl), whose text the chat
 * reads and clears.
 */
interface UserInputViewModel : SearchLessonsView
