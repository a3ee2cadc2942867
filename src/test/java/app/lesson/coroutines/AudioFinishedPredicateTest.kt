/*
 * Checks an AudioFinishedPredicate built for one clip: it accepts a PAUSED state of that clip and
 * rejects the same clip playing or loading, as well as a different clip that is paused.
 */
package app.lesson.coroutines

import audioplayer.PlayerState
import com.belriria.student.model.learning.exercise.Audio
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import playback.PlaybackState

class AudioFinishedPredicateTest {
    private val intro = Audio("https://example.org/intro.mp3")
    private val predicate = AudioFinishedPredicate(intro)

    @Test
    fun onlyTheSameClipStandingPausedCountsAsFinished() {
        assertTrue(predicate.test(PlayerState(intro, PlaybackState.PAUSED, position = 0, duration = 3_000)))
        assertFalse(predicate.test(PlayerState(intro, PlaybackState.PLAYING, position = 1_200, duration = 3_000)))
        // The LOADING state is built without position or duration, so the constructor's defaults
        // fill them in.
        assertFalse(predicate.test(PlayerState(intro, PlaybackState.LOADING)))
        assertFalse(predicate.test(PlayerState(Audio("https://example.org/other.mp3"), PlaybackState.PAUSED)))
    }
}
