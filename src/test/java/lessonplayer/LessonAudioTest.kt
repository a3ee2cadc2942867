/*
 * Plays lesson 5's first two exercises to check slow replay. A fill-the-gap exercise is answered
 * to reach a picture exercise, whose clip is then played twice before and twice after the lesson
 * menu's switch changes the setting. setUp signs in a trial user and registers a 4000 ms clip for
 * the audio path with ShadowMediaPlayer. shown finds the fragment inside the exercise screen's
 * container, and tap makes every click wait until its view is shown and enabled.
 */
package lessonplayer

import android.os.Looper
import android.view.View
import android.widget.CompoundButton
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import audioplayer.PlaybackSpeed
import com.belriria.student.R
import com.belriria.student.feature.dashboard.learning.exercise.fill_the_gap.FillTheGapFragment
import com.belriria.student.feature.dashboard.learning.exercise.image_descriptor.WhatIsOnThePictureFragment
import com.belriria.student.feature.dashboard.learning.lesson.LessonActivity
import com.belriria.student.feature.dashboard.learning.lesson.exercise.LessonExerciseFragment
import com.belriria.student.feature.dashboard.learning.lesson.lesson_content.LessonArguments
import com.belriria.student.feature.dashboard.learning.lesson.lesson_menu.DrariRiaFragment
import com.belriria.student.model.core.LessonType
import java.time.Duration
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import learn.awaitMain
import navigation.lessonIntent
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import playback.PlaybackState
import user.UserTestSupport
import usersettings.LessonIntroType

/** B1, B2: an exercise's clip in a lesson, and its slow replay, which the lesson menu's switch turns off. */
@RunWith(RobolectricTestRunner::class)
class LessonAudioTest : UserTestSupport() {
    @Before
    fun setUp() {
        runBlocking { app.component.user.authenticator.loginAsTrial(null, true, true, false, true).first() }
        // MediaInfo gives the clip a 4000 ms duration and a preparation delay of 0.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("audio/an-apple.mp3"), ShadowMediaPlayer.MediaInfo(4000, 0))
    }

    /**
     * Returns null when there is no LessonExerciseFragment yet or its container is empty;
     * singleOrNull also gives null if there are two.
     */
    private fun shown(activity: LessonActivity): Fragment? = activity.supportFragmentManager.primaryNavigationFragment!!.childFragmentManager.fragments
        .filterIsInstance<LessonExerciseFragment>().singleOrNull()?.childFragmentManager?.findFragmentById(R.id.lesson_exercise_container)

    private fun tap(view: View) {
        // Clicking a view that is hidden or disabled would do nothing, so each tap first waits for
        // both conditions.
        awaitMain { view.isShown && view.isEnabled }
        view.performClick()
    }

    @Test
    fun thePicturesClipReplaysSlowlyUntilTheLessonMenuTurnsSlowReplayOff() {
        val activity = Robolectric.buildActivity(LessonActivity::class.java, lessonIntent(app, LessonArguments(5, LessonType.GRAMMAR))).setup().get()
        awaitMain { activity.findViewById<View>(R.id.lesson_intro_start) != null }
        tap(activity.requireViewById(R.id.lesson_intro_start))

        // The cards My and I fill the first exercise's gaps; the screen's button goes on to the picture.
        awaitMain { (shown(activity) as? FillTheGapFragment)?.view?.findViewById<RecyclerView>(R.id.exercise_options)?.adapter?.itemCount == 3 }
        val options = shown(activity)!!.requireView().requireViewById<RecyclerView>(R.id.exercise_options)
        // Positions 0 and 1 are tapped in order, each once its holder exists.
        for (position in 0..1) {
            awaitMain { options.findViewHolderForAdapterPosition(position) != null }
            tap(options.findViewHolderForAdapterPosition(position)!!.itemView)
        }
        // Check is in the exercise fragment, while continue belongs to the activity's exercise
        // screen.
        tap(shown(activity)!!.requireView().requireViewById(R.id.exercise_check_button))
        tap(activity.requireViewById(R.id.lesson_exercise_continue))
        awaitMain { (shown(activity) as? WhatIsOnThePictureFragment)?.view != null }
        val picture = shown(activity) as WhatIsOnThePictureFragment

        // play taps the player and waits for PLAYING, reading the speed while the clip plays. It
        // then moves the looper 10 s ahead, past the 4 s clip, and waits for PAUSED at position 0.
        // That reset makes the next play a replay of a finished clip.
        fun play(): PlaybackSpeed {
            tap(picture.requireView().requireViewById(R.id.exercise_audio_player))
            awaitMain { picture.viewModel.playerState.value.playbackState == PlaybackState.PLAYING }
            val speed = picture.viewModel.playerState.value.audio!!.playbackSpeed
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10))
            awaitMain { picture.viewModel.playerState.value.let { it.playbackState == PlaybackState.PAUSED && it.position == 0 } }
            return speed
        }
        // Slow replay is on: the replay of a finished clip is slow.
        assertTrue(play() == PlaybackSpeed.NORMAL && play() == PlaybackSpeed.SLOW)

        // The lesson menu's switch turns it off: the clip comes back to its speed and stays there.
        tap(activity.requireViewById(R.id.lesson_exercise_menu))
        val navHost = activity.supportFragmentManager.primaryNavigationFragment!!
        awaitMain { navHost.childFragmentManager.fragments.filterIsInstance<DrariRiaFragment>().any { it.view != null } }
        val menu = navHost.childFragmentManager.fragments.filterIsInstance<DrariRiaFragment>().single()
        val list = menu.requireView().requireViewById<RecyclerView>(R.id.lesson_menu_list)
        // The menu must list three rows before measure and layout give them child views. Row 1
        // holds the slow replay switch.
        awaitMain { (list.adapter?.itemCount ?: 0) == 3 }
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST))
        list.layout(0, 0, 1080, list.measuredHeight)
        val slowReplay = list.getChildAt(1).requireViewById<CompoundButton>(R.id.drariria_switch)
        // The switch starts checked, matching the slow replay seen above.
        assertTrue(slowReplay.isChecked)
        tap(slowReplay)
        val settings = app.component.user.userSettingsRepository
        // The setting is read with a default of true, so only a stored false ends the wait.
        awaitMain { !runBlocking { settings.getBoolean(LessonIntroType.SLOW_AUDIO_PLAYBACK, true).first() } }
        // The menu is closed before replaying. Both plays must now be NORMAL, so the clip stays at
        // its speed.
        menu.requireDialog().cancel()
        assertTrue(play() == PlaybackSpeed.NORMAL && play() == PlaybackSpeed.NORMAL)
    }
}
