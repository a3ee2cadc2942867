package com.belriria.student.feature.dashboard.practice.expression_list.parent

import Eb.applyStatusBarInsets
import Eb.overrideTransition
import Eb.setStatusBarColor
import G8.ExpressionListFragmentArgs
import H8.ExpressionListActivityArgs
import H8.ExpressionListViewModel
import Y6.BaseActivity
import Y6.BaseView
import app.databinding.ExpressionListBinding
import android.os.Bundle
import androidx.databinding.DataBindingUtil
import androidx.navigation.fragment.NavHostFragment
import androidx.navigation.navArgs
import com.belriria.student.R
import javax.inject.Inject

class ExpressionListActivity : BaseActivity() {
    @Inject
    lateinit var viewModel: ExpressionListViewModel

    override val baseViewModel: BaseView
        get() {
            return viewModel
        }

    private var currentBinding: ExpressionListBinding? = null

    private val args by navArgs<ExpressionListActivityArgs>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Enter transition animations
        overrideTransition(2130772048, 2130772051, 16)

        // The layout must be set before the lookup below, because the nav host fragment is
        // declared inside activity_expression_list.
        currentBinding = DataBindingUtil.setContentView(this, R.layout.activity_expression_list)
        val binding = currentBinding!!
        binding.lifecycleOwner = this
        binding.viewModel = viewModel
        binding.root.applyStatusBarInsets()
        setStatusBarColor(R.color.gradient_red_start)

        // The graph is set here, not in the layout, so that its start destination gets the
        // selected type from this activity's arguments.
        val mainNavHost = supportFragmentManager.findFragmentById(R.id.activity_expression_list_main_nav_host_fragment) as NavHostFragment
        // Navigation graph of the expression list, started with the selected type
        mainNavHost.navController.setGraph(
            2131820547, ExpressionListFragmentArgs(args.type).toBundle()
        )
    }

    override fun finish() {
        // The exit transition is overridden after super.finish() so that it replaces the default
        // animation for this closing activity.
        super.finish()
        // Exit transition animations
        overrideTransition(2130772049, 2130772051, 12)
    }
}
