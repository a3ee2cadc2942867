/*
 * Checks that choosing an expression of the Active list opens a flash card sheet on that
 * expression's card, and that dismissing the sheet returns to the list. The test finds a
 * FilterChoice item in the list's adapter, passes it straight to the list screen's view model,
 * then waits for the sheet's FlashCardFragment to have a view that shows the chosen text.
 */
package practice

import android.content.Intent
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.navigation.findNavController
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import app.practice.expression_item.ExpressionItem
import app.practice.expression_list.ExpressionListActivityArgs
import com.belriria.student.R
import com.belriria.student.feature.dashboard.learning.flash_card.FlashCardFragment
import com.belriria.student.feature.dashboard.learning.flash_card.bottomsheet.FlashCardBottomSheetFragment
import com.belriria.student.feature.dashboard.practice.expression_list.ExpressionListFragment
import com.belriria.student.feature.dashboard.practice.expression_list.parent.ExpressionListActivity
import com.belriria.student.feature.dashboard.practice.expression_list.parent.ExpressionListType
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import profile.ProfileTestSupport
import profile.awaitMain
import learn.finishLessons

/** A49: an expression of the list opens in the flash card sheet, on its own card; the sheet closes back to the list. */
@RunWith(RobolectricTestRunner::class)
class FlashCardSheetTest : ProfileTestSupport() {
    @Test
    fun anExpressionOpensOnItsFlashCardInTheSheet() {
        // Finishing lesson 1 gives the Active list expressions, and with them the choices.
        backend.finishLessons(signIn().token, 1)
        val intent = Intent(RuntimeEnvironment.getApplication(), ExpressionListActivity::class.java)
            .putExtras(ExpressionListActivityArgs(ExpressionListType.Active).toBundle())
        val activity = Robolectric.buildActivity(ExpressionListActivity::class.java, intent).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.exercise_list_rv)!!
        // Re-read on every call; a missing adapter, or one that is not a ListAdapter, gives an
        // empty list instead of failing.
        val choices = { (list.adapter as? ListAdapter<*, *>)?.currentList.orEmpty().filterIsInstance<ExpressionItem.FilterChoice>() }
        awaitMain { choices().isNotEmpty() }
        val choice = choices().first()
        val navHost = activity.supportFragmentManager.findFragmentById(R.id.activity_expression_list_main_nav_host_fragment)!!
        // The list screen is the nav host's only ExpressionListFragment.
        val listScreen = navHost.childFragmentManager.fragments.filterIsInstance<ExpressionListFragment>().single()

        // The choice goes straight to the view model rather than through a row tap.
        listScreen.viewModel.setExpressionFilter(choice)
        // singleOrNull gives null while no sheet exists, and also if there were more than one.
        val sheet = { navHost.childFragmentManager.fragments.filterIsInstance<FlashCardBottomSheetFragment>().singleOrNull() }
        awaitMain { sheet()?.childFragmentManager?.fragments?.filterIsInstance<FlashCardFragment>()?.singleOrNull()?.view != null }
        // The card is found by the sheet's tag, not by its type.
        val card: Fragment = sheet()!!.childFragmentManager.findFragmentByTag(FlashCardBottomSheetFragment.FLASH_CARD_FRAGMENT_BOTTOM_SHEET_TAG)!!
        // The card's text is polled until it equals the chosen expression.
        awaitMain { card.requireView().requireViewById<TextView>(R.id.flash_card_expression).text.toString() == choice.expression.expression }

        sheet()!!.dismiss()
        val nav = activity.findNavController(R.id.activity_expression_list_main_nav_host_fragment)
        // After the dismissal, the nav controller is back on the list screen.
        awaitMain { nav.currentDestination?.id == R.id.expressionListFragment }
    }
}
