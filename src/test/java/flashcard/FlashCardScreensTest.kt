/*
 * Puts the flash-card fragments in a Robolectric activity. It checks a single card that shows its
 * expression and reveals the translation on a tap. It also checks the pager, which reports each
 * current expression and its final favourite states through fragment results keyed by strings. The
 * audio links point at a locally started backend, and the helper awaitUntil advances the main
 * looper while it polls.
 */
package flashcard

import android.os.Bundle
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.belriria.student.model.learning.exercise.Audio
import backend.StubBackend
import com.belriria.student.R
import com.belriria.student.feature.dashboard.learning.flash_card.FlashCardFragment
import com.belriria.student.feature.dashboard.learning.flash_card.FlashCardsPagerFragment
import com.belriria.student.feature.dashboard.learning.flash_card.FlashCardsPagerViewModelImpl
import com.belriria.student.model.learning.expression.Expression
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The flash cards as a lesson shows them: a card of its own, and the pager that reports to its parent screen. */
@RunWith(RobolectricTestRunner::class)
class FlashCardScreensTest {
    /**
     * Port 0 lets the system choose a free port, and url() is read afterwards for the audio links.
     */
    private val backend = StubBackend.start(0)
    /**
     * hello starts as a favourite and goodbye does not, which sets the final map below to 1 to
     * true and 2 to false.
     */
    private val hello = Expression(1, "hello", "hallo", Audio(backend.url() + "audio/hello.mp3"), isFavourite = true)
    private val goodbye = Expression(2, "goodbye", "auf Wiedersehen", Audio(backend.url() + "audio/goodbye.mp3"))
    /**
     * A fresh activity is created for each test instance.
     */
    private val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()

    @After
    fun tearDown() = backend.stop()

    /**
     * Each round advances the main looper by 20 ms of scheduled time and then sleeps 5 ms of real
     * time so work on other threads can progress, for at most 30 seconds.
     */
    private fun awaitUntil(what: String, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 30_000
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            if (condition()) return
            Thread.sleep(5)
        }
        fail("timed out waiting for $what")
    }

    /** The lesson screen that holds the pager. */
    class Parent : Fragment() {
        /**
         * Gives the pager a container with the id it is added into, as its parent screen.
         */
        override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
            FrameLayout(inflater.context).apply { id = R.id.flashCardContainerFC }
    }

    @Test
    fun aCardShowsItsExpressionAndItsTranslationOnATap() {
        // The card reads its expression from its arguments bundle.
        val card = FlashCardFragment().apply { arguments = FlashCardArgs(hello).toBundle() }
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, card).commitNow()
        val expression = card.requireView().findViewById<TextView>(R.id.flash_card_expression)!!
        awaitUntil("expression") { expression.text == "hello" }
        val translation = card.requireView().findViewById<TextView>(R.id.flash_card_translation)!!
        // The translation text is expected only after the tap.
        translation.performClick()
        awaitUntil("translation") { translation.text == "hallo" }
    }

    @Test
    fun thePagerTurnsItsPagesAndReportsThemAndItsEndToTheParent() {
        val parent = Parent()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, parent).commitNow()
        val pages = mutableListOf<Long>()
        var finished: FlashCardsPagerViewModelImpl.ExpressionsFavouriteState? = null
        // Both listeners are registered on the activity's fragment manager, so the pager's results
        // have to reach that manager for the test to see them.
        activity.supportFragmentManager.setFragmentResultListener("FLASH_CARDS_PAGER_CURRENT_ITEM_KEY", activity) { _, result ->
            pages += result.getLong("FLASH_CARDS_PAGER_CURRENT_ITEM")
        }
        activity.supportFragmentManager.setFragmentResultListener("FLASH_CARDS_PAGER_REQUEST_KEY", activity) { _, result ->
            @Suppress("DEPRECATION")
            finished = result.getParcelable("FLASH_CARDS_PAGER_FINISHED")
        }
        val pager = FlashCardsPagerFragment.newInstance(listOf(hello, goodbye))
        parent.childFragmentManager.beginTransaction().add(R.id.flashCardContainerFC, pager).commitNow()
        // Adding the pager reports the first page's expression id, 1.
        awaitUntil("first page") { pages == listOf(1L) }

        // The button moves to the second page, which reports id 2 and sets the pager's index to 1.
        pager.binding.actionButton.performClick()
        awaitUntil("second page") { pages == listOf(1L, 2L) && pager.binding.cardPager.currentItem == 1 }
        // On the last page the same button finishes and delivers the favourite state of each
        // expression.
        pager.binding.actionButton.performClick()
        awaitUntil("finished") { finished != null }
        assertEquals(mapOf(1L to true, 2L to false), finished!!.states)
    }
}
