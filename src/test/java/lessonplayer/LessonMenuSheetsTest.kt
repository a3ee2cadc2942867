/*
 * Drives a chat-bot lesson in a Robolectric activity up to its lesson menu and checks two of the
 * menu's sheets: the conversation speed sheet and the conversation guide. openChatMenu starts
 * lesson 3, leaves its intro, waits for the chat screen, opens the menu through the toolbar and
 * returns the menu's laid-out list. Each test then taps one row, found with row, and reads the
 * sheet that the nav controller shows. laidOut gives a list its child views by measuring and
 * placing it by hand, and texts gathers the text of every TextView under a view.
 */
package lessonplayer

import android.content.Context
import android.media.AudioManager
import android.view.View
import android.widget.CompoundButton
import android.widget.TextView
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import settings.SettingsListItem
import androidx.appcompat.widget.Toolbar
import com.belriria.student.R
import com.belriria.student.feature.dashboard.learning.lesson.LessonActivity
import com.belriria.student.feature.dashboard.learning.lesson.lesson_content.LessonArguments
import com.belriria.student.feature.dashboard.learning.lesson.lesson_menu.DrariRiaFragment
import com.belriria.student.feature.dashboard.learning.lesson.lesson_menu.conversation_speed.ConversationSpeedFragment
import com.belriria.student.feature.dashboard.learning.lesson.lesson_menu.conversation_guide.ConversationGuideFragment
import com.belriria.student.feature.dashboard.learning.lesson.lesson_menu.conversation_guide.ConversationGuideItem
import com.belriria.student.model.core.LessonType
import conversationspeed.ConversationSpeed
import conversationspeed.ConversationSpeedItem
import androidx.navigation.findNavController
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import learn.awaitMain
import modules.StorageModule
import navigation.lessonIntent
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.robolectric.Shadows.shadowOf
import android.view.ViewGroup
import org.junit.Before
import user.UserTestSupport
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** The lesson menu's chat sheets, opened from the menu of a lesson started by its intent. */
@RunWith(RobolectricTestRunner::class)
class LessonMenuSheetsTest : UserTestSupport() {
    @Before
    fun setUp() {
        // Blocks until the trial login's flow gives its first value, so the login has finished
        // before any test builds an activity.
        runBlocking { app.component.user.authenticator.loginAsTrial(null, true, true, false, true).first() }
        val audioManager = app.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        // Sets the music stream to its maximum volume; the 0 passes no flags.
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC), 0)
    }

    /** Opens the chat lesson 3 into its chat and taps the toolbar's lesson menu: its rows, laid out. */
    private fun openChatMenu(): Pair<LessonActivity, RecyclerView> {
        // setup() takes the activity through create, start and resume, so its nav controller can
        // be polled at once.
        val activity = Robolectric.buildActivity(LessonActivity::class.java, lessonIntent(app, LessonArguments(3, LessonType.CHAT_BOT))).setup().get()
        val nav = activity.findNavController(R.id.lesson_content_container)
        awaitMain { nav.currentDestination?.id == R.id.lessonIntroFragment }
        activity.requireViewById<TextView>(R.id.lesson_intro_start).performClick()
        awaitMain { nav.currentDestination?.id == R.id.chatbotFragment }
        // Sleeps 600 ms of real time after the chat screen appears and before the menu action; no
        // condition is polled here.
        Thread.sleep(600)
        // Fires the toolbar's menu item as if it were chosen, with no flags, rather than tapping a
        // view.
        activity.requireViewById<Toolbar>(R.id.tool_bar).menu.performIdentifierAction(R.id.menu_lesson, 0)
        // The primary navigation fragment is the nav host, whose child fragment manager holds the
        // menu sheet.
        val navHost = activity.supportFragmentManager.primaryNavigationFragment!!
        awaitMain { navHost.childFragmentManager.fragments.filterIsInstance<DrariRiaFragment>().any { it.view != null } }
        val list = navHost.childFragmentManager.fragments.filterIsInstance<DrariRiaFragment>().single().requireView()
            .requireViewById<RecyclerView>(R.id.lesson_menu_list)
        // Waits for the adapter's current list, not only the view, to hold the chat settings
        // entry, because row finds rows by their index in that list.
        awaitMain { (list.adapter as ListAdapter<*, *>).currentList.contains(SettingsListItem.StandardChatbotSettings) }
        return activity to list.laidOut()
    }

    /**
     * Takes the child at the item's index in the adapter's current list, which matches only while
     * the list is laid out from its first position with no scroll; an absent item gives index -1
     * and no child.
     */
    private fun RecyclerView.row(item: SettingsListItem): View = getChildAt((adapter as ListAdapter<*, *>).currentList.indexOf(item))

    private fun RecyclerView.laidOut(): RecyclerView = apply {
        // Measures exactly 1080 px wide and at most 1920 px tall, then places the list at that
        // size, so its rows exist as children; rows past that height are not laid out.
        measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST))
        layout(0, 0, 1080, measuredHeight)
    }

    /**
     * Walks the tree depth-first in child order: a ViewGroup gives its children's texts, a
     * TextView gives its own, and any other view gives nothing.
     */
    private fun View.texts(): List<String> =
        if (this is ViewGroup) (0 until childCount).flatMap { getChildAt(it).texts() } else listOfNotNull((this as? TextView)?.text?.toString())

    @Test
    fun theMenusChatSettingsOpenTheSpeedSheetWhoseChosenSpeedIsKeptForTheChat() {
        val (activity, menu) = openChatMenu()
        val nav = activity.findNavController(R.id.lesson_content_container)
        // The chat lesson's menu has its chat settings entry.
        menu.row(SettingsListItem.StandardChatbotSettings).performClick()
        awaitMain { nav.currentDestination?.id == R.id.conversationSpeedFragment }
        val navHost = activity.supportFragmentManager.primaryNavigationFragment!!
        awaitMain { navHost.childFragmentManager.fragments.filterIsInstance<ConversationSpeedFragment>().any { it.view != null } }
        val sheet = navHost.childFragmentManager.fragments.filterIsInstance<ConversationSpeedFragment>().single()
        val list = sheet.requireView().requireViewById<RecyclerView>(R.id.conversation_speed_list)
        // Waits for a non-empty adapter; a missing adapter counts as zero rows.
        awaitMain { (list.adapter?.itemCount ?: 0) > 0 }
        // Before any choice, the three speeds are listed from slow to fast, and only NORMAL is
        // checked.
        assertEquals(
            listOf(ConversationSpeedItem(ConversationSpeed.SLOW, false), ConversationSpeedItem(ConversationSpeed.NORMAL, true), ConversationSpeedItem(ConversationSpeed.FAST, false)),
            (list.adapter as ListAdapter<*, *>).currentList,
        )
        val slowRow = list.laidOut().getChildAt(0)
        assertEquals("Slow", slowRow.requireViewById<TextView>(R.id.conversation_speed_title).text.toString())
        assertEquals(false, slowRow.requireViewById<CompoundButton>(R.id.conversation_speed_check).isChecked)
        // The row's info button tells what the speeds do, in a tooltip.
        slowRow.requireViewById<View>(R.id.conversation_speed_info).performClick()
        // The tooltip is the application's latest PopupWindow, and texts searches all of its
        // content because the info string may sit in any nested TextView.
        awaitMain { shadowOf(app).latestPopupWindow?.isShowing == true }
        assertTrue(shadowOf(app).latestPopupWindow.contentView.texts().contains(app.getString(R.string.conversation_speed_info)))

        // Tapping the row chooses the speed and closes the sheet back to the lesson menu.
        slowRow.performClick()
        awaitMain { nav.currentDestination?.id == R.id.lessonMenuFragment }
        val settings = app.component.user.appSettingsRepository
        // Reads the repository's first settings value on each poll until its chatbot speech rate
        // equals SLOW's rate.
        awaitMain { runBlocking { settings.observeAppSettings().first().chatbotSpeechRate } == ConversationSpeed.SLOW.rate }
        // Kept on the device: a new read of the preferences has it too.
        assertEquals(ConversationSpeed.SLOW.rate, app.getSharedPreferences(StorageModule.PREFERENCES, 0).getFloat("chatbot_speech_rate", 1f))
    }

    @Test
    fun theConversationGuideFromTheMenuListsTheTopicsGoalsFromTheBackend() {
        val (activity, menu) = openChatMenu()
        val nav = activity.findNavController(R.id.lesson_content_container)
        // A chat lesson's details are its conversation's guide.
        menu.row(SettingsListItem.LessonDetails).performClick()
        val navHost = activity.supportFragmentManager.primaryNavigationFragment!!
        awaitMain { navHost.childFragmentManager.fragments.filterIsInstance<ConversationGuideFragment>().any { it.view != null } }
        // This is checked after the guide's view exists, so the navigation has already taken
        // place.
        assertEquals(R.id.conversationGuideFragment, nav.currentDestination?.id)
        val list = navHost.childFragmentManager.fragments.filterIsInstance<ConversationGuideFragment>().single().requireView()
            .requireViewById<RecyclerView>(R.id.conversation_guide_list)
        awaitMain { (list.adapter?.itemCount ?: 0) > 0 }
        // The guide lists items 1 to 3 in order, and its first row is itself a TextView whose text
        // is checked.
        assertEquals(listOf(ConversationGuideItem(1), ConversationGuideItem(2), ConversationGuideItem(3)), (list.adapter as ListAdapter<*, *>).currentList)
        assertEquals("Order a drink", (list.laidOut().getChildAt(0) as TextView).text.toString())
    }
}
