/*
 * Shows the expression list in its own activity. It binds the injected view model to the layout,
 * pads the root for the status bar and tints it, then passes the type from the activity's
 * navigation arguments to the nested nav host as the start destination's arguments. The activity
 * slides in from the bottom on open and slides back out on finish.
 */
package com.belriria.student.feature.dashboard.practice.expression_list.parent

import ui.applyStatusBarInsets
import ui.overrideTransition
import ui.setStatusBarColor
import app.practice.expression_list.ExpressionListFragmentArgs
import app.practice.expression_list.ExpressionListActivityArgs
import app.practice.expression_list.ExpressionListViewModel
import base.BaseActivity
import app.databinding.ActivityExpressionListBinding
import android.os.Bundle
import androidx.databinding.DataBindingUtil
import androidx.navigation.fragment.NavHostFragment
import androidx.navigation.navArgs
import com.belriria.student.R
import javax.inject.Inject

class ExpressionListActivity : BaseActivity<ExpressionListViewModel>() {
    @Inject
    override lateinit var viewModel: ExpressionListViewModel

    private var currentBinding: ActivityExpressionListBinding? = null

    private val args by navArgs<ExpressionListActivityArgs>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Enter transition animations
        overrideTransition(R.anim.slide_in_bottom, R.anim.wait)

        currentBinding = DataBindingUtil.setContentView(this, R.layout.activity_expression_list)
        // currentBinding was assigned on the line above, so the non-null assertion cannot fail
        // here, and the local val avoids repeating it.
        val binding = currentBinding!!
        // With a lifecycle owner set, observable values bound in the layout update only while this
        // activity is active.
        binding.lifecycleOwner = this
        binding.viewModel = viewModel
        binding.root.applyStatusBarInsets()
        setStatusBarColor(R.color.gradient_red_start)

        // setContentView has already inflated the layout, so the container fragment can be looked
        // up here; the cast throws ClassCastException if that container holds anything other than
        // a NavHostFragment.
        val mainNavHost = supportFragmentManager.findFragmentById(R.id.activity_expression_list_main_nav_host_fragment) as NavHostFragment
        // Navigation graph of the expression list, started with the selected type
        mainNavHost.navController.setGraph(
            2131820547, ExpressionListFragmentArgs(args.type).toBundle()
        )
    }

    override fun finish() {
        // The override comes after super.finish so that these animations replace the default
        // closing transition.
        super.finish()
        // Exit transition animations
        overrideTransition(R.anim.slide_out_bottom, R.anim.wait)
    }
}
