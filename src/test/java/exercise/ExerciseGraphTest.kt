/*
 * Checks that the app's dependency component builds a working view model for every exercise type
 * in the backend's sample. The API base URL is first pointed at the support backend. Each entry of
 * the sample's "exercises" array is then loaded into the view model made for its "type" string,
 * and the test waits until that view model holds the exercise with the same id and type.
 */
package exercise

import com.belriria.student.architecture.BelririaApplication
import modules.NetworkModule
import modules.StorageModule
import model.ExerciseType
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** Every sample exercise opens in the view model that the app's component makes for its type. */
@RunWith(RobolectricTestRunner::class)
class ExerciseGraphTest {
    private val support = ExerciseTestSupport()

    @After
    fun tearDown() = support.close()

    @Test
    fun eachSampleExerciseLoadsIntoItsTypesViewModel() {
        val application = RuntimeEnvironment.getApplication() as BelririaApplication
        // Written and committed before the component is asked for any view model.
        application.getSharedPreferences(StorageModule.PREFERENCES, 0).edit()
            .putString(NetworkModule.API_BASE_URL, support.backend.url()).commit()
        val exercises = support.backend.sample.getAsJsonArray("exercises").map { it.asJsonObject }
        val types = exercises.map { exercise ->
            val type = ExerciseType.valueOf(exercise.get("type").asString)
            val viewModel = application.component.exercise.exerciseViewModel(type)
            val id = exercise.get("id").asLong
            // Each exercise is loaded under the lessonId the sample gives it.
            viewModel.loadExercise(exercise.get("lessonId").asLong, id)
            support.awaitUntil("exercise $id") { viewModel.exercise.value?.id == id }
            assertEquals(type, viewModel.exercise.value!!.type)
            type
        }
        // The collected types, with duplicates dropped, must be every ExerciseType entry except
        // MULTIPLE_CHOICE_LISTENING.
        assertEquals(ExerciseType.entries.toSet() - ExerciseType.MULTIPLE_CHOICE_LISTENING, types.toSet())
    }
}
