package expression

import audioplayer.PlayerViewModel
import com.belriria.student.model.learning.expression.Expression
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/** The expression a screen shows (flash card, picture exercise), with its recording. */
interface ExpressionViewModel {
    val expression: StateFlow<Expression?>
    fun setExpression(expression: Expression)
    fun playExpressionAudio()
}

/** Holds the expression, its recording as the screen's clip player's item, and plays it. */
class ExpressionViewModelImpl(private val audioPlayerViewModel: PlayerViewModel) : ExpressionViewModel {
    private val _expression = MutableStateFlow<Expression?>(null)
    override val expression: StateFlow<Expression?> = _expression.asStateFlow()

    override fun setExpression(expression: Expression) {
        audioPlayerViewModel.setAudioItem(expression.audio)
        _expression.value = expression
    }

    override fun playExpressionAudio() {
        expression.value?.let { audioPlayerViewModel.loadAudio(it.audio, true) }
    }
}
