/*
 * Checks the backend's evaluation rules through support.repository. Each test first fetches an
 * exercise, whose sessionId every EvaluationRequest must carry, and then reads the first emission
 * of the evaluate flow. Refusals are thrown as BelririaApiError, either from getExercise or when
 * the flow is collected, and carry a status code such as 409 or 404.
 */
package exercise

import com.belriria.student.model.learning.exercise.ZalroVoExercise
import com.belriria.student.network.error.BelririaApiError
import exercise.answer.PotentialAnswer
import exercise.evaluation.ExerciseAnswer
import exercise.request.EvaluationRequest
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Test

/** The stand-in backend's evaluation rules, through the exercise repository. */
class EvaluationRulesTest {
    private val support = ExerciseTestSupport()
    private val repository = support.repository

    @After
    fun tearDown() = support.close()

    @Test
    fun textAnswersMatchWithoutCaseAndOuterSpacesAndAMissingAnswerIsWrong() = runBlocking {
        val exercise = repository.getExercise(2, 22) as ZalroVoExercise
        // Gap 0 gets " P " and gap 1 gets "l". With outer spaces and case ignored, " P " counts as
        // "p", so the whole answer is right.
        val right = repository.evaluate(
            EvaluationRequest(2, 22, exercise.sessionId, mapOf(0L to PotentialAnswer(" P ", 0), 1L to PotentialAnswer("l", 1)))
        ).first()
        assertEquals(true, right.isCorrect)
        // Only gap 0 is answered. The result is wrong overall, while its items show gap 0 right
        // and the missing gap 1 wrong.
        val missing = repository.evaluate(EvaluationRequest(2, 22, exercise.sessionId, mapOf(0L to PotentialAnswer("p", 0)))).first()
        assertEquals(false, missing.isCorrect)
        assertEquals(listOf(0L to true, 1L to false), missing.items.map { it.id to it.correct })
    }

    @Test
    fun eachShowingIsItsOwnSessionAndAnUnknownSessionIsRefused() = runBlocking {
        val first = repository.getExercise(1, 11)
        // Fetching the same exercise twice yields two distinct sessions.
        val second = repository.getExercise(1, 11)
        assertNotEquals(first.sessionId, second.sessionId)
        val answer = listOf(ExerciseAnswer(-1, 1))
        assertEquals(true, repository.evaluate(EvaluationRequest(1, 11, first.sessionId, answer)).first().isCorrect)
        // A session id the backend never issued is refused with 409.
        val refused = runCatching { repository.evaluate(EvaluationRequest(1, 11, "made-up", answer)).first() }.exceptionOrNull()
        assertEquals(409, (refused as BelririaApiError).code)
        // A real session of exercise 11 is refused for exercise 12 as well, so a session is bound
        // to the exercise it was issued for.
        val otherExercise = runCatching { repository.evaluate(EvaluationRequest(1, 12, first.sessionId, answer)).first() }.exceptionOrNull()
        assertEquals(409, (otherExercise as BelririaApiError).code)
    }

    @Test
    fun anExerciseOfAnotherLessonIsNotFound() = runBlocking {
        // Exercise 11 lies in lesson 1, as the session test fetches it, so asking for it under
        // lesson 2 gives 404.
        val error = runCatching { repository.getExercise(2, 11) }.exceptionOrNull()
        assertEquals(404, (error as BelririaApiError).code)
    }
}
