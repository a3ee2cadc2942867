/*
 * Stands in for generated code: the binding of layout f_practice, the Practice tab's pager and tabs.
 */
package databinding

import android.view.View
import androidx.databinding.DataBindingComponent
import androidx.viewpager2.widget.ViewPager2
import app.databinding.HolderBinding
import com.belriria.student.R
import com.google.android.material.tabs.TabLayout
import practice.PracticeViewModel

class FPracticeBinding(bindingComponent: DataBindingComponent?, root: View) : HolderBinding(bindingComponent, root) {
    val viewPager: ViewPager2 = root.findViewById<ViewPager2>(R.id.practice_pager)!!
    val tabLayout: TabLayout = root.findViewById<TabLayout>(R.id.practice_tabs)!!
    var viewModel: PracticeViewModel? = null
}
