package injection

import androidx.lifecycle.ViewModelStoreOwner
import app.practice.expression_list.ExpressionListViewModelImpl
import expression.ExpressionViewModelImpl
import feature.expression.ExpressionItemViewModel
import feature.expression.ExpressionItemViewModelImpl

/** The Practice tab's view models: the expression lists and the expression card that plays a row's recording. */
class PracticeGraph(private val component: ApplicationComponent) {
    private val learn get() = component.learn
    private val user get() = component.user

    /** One list view model per expression-list screen, shared by its activity and fragment. */
    fun expressionList(owner: ViewModelStoreOwner): ExpressionListViewModelImpl = component.viewModel(owner) {
        ExpressionListViewModelImpl(
            component.crashReporter, user.userRepository, learn.dateTimeProvider, learn.expressionRepository,
            learn.learningTimer, user.analytics, component.lesson.vibrator,
        )
    }

    /** The card (A57) that plays an expression's recording, slowly on a replay. */
    fun expressionCard(owner: ViewModelStoreOwner): ExpressionItemViewModel = component.viewModel(owner) {
        val player = component.exercise.playerViewModel()
        ExpressionItemViewModelImpl(
            component.crashReporter, user.userRepository, ExpressionViewModelImpl(player), player,
            component.exercise.slowAudioPlaybackStrategy(),
        )
    }
}
