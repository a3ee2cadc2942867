package com.belriria.student.feature.dashboard

import android.content.Intent
import android.os.Bundle
import auth.AuthenticationHost
import base.BaseScreen
import com.belriria.student.feature.dashboard.settings.settings_list.SettingsFragment
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.NavController
import androidx.navigation.NavOptions
import androidx.navigation.fragment.NavHostFragment
import com.belriria.student.R
import com.belriria.student.architecture.BelririaApplication
import com.belriria.student.feature.onboarding.StartupAction
import com.google.android.material.bottomnavigation.BottomNavigationView

/**
 * The dashboard host: Learn, Practice and Profile in a nav host (graph `dashboard_graph`), switched by the
 * bottom navigation, whose item ids are the destinations' ids. The launcher's startup action ([STARTUP_ACTION])
 * goes to the tabs' shared view model.
 */
class DashboardActivity : AppCompatActivity(), AuthenticationHost, BaseScreen {

    val navController: NavController
        get() = (supportFragmentManager.findFragmentById(R.id.dashboard_nav_host) as NavHostFragment).navController

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        (application as BelririaApplication).component.inject(this)
        setContentView(R.layout.activity_dashboard)
        @Suppress("DEPRECATION")
        if (savedInstanceState == null) (intent.getSerializableExtra(STARTUP_ACTION) as? StartupAction)
            ?.let(ViewModelProvider(this)[DashboardSharedViewModel::class.java].startupActions::send)
        val bottomNav = requireViewById<BottomNavigationView>(R.id.dashboard_bottom_nav)
        val navController = navController
        bottomNav.setOnItemSelectedListener { item ->
            if (navController.currentDestination?.id != item.itemId) {
                // Each tab keeps its screens and their view models while another is chosen, and gets them back.
                val options = NavOptions.Builder().setLaunchSingleTop(true).setRestoreState(true)
                    .setPopUpTo(navController.graph.startDestinationId, false, true).build()
                navController.navigate(item.itemId, null, options)
            }
            true
        }
        navController.addOnDestinationChangedListener { _, destination, _ ->
            bottomNav.menu.findItem(destination.id)?.isChecked = true
        }
    }

    /** A login's activity (Facebook's) answers here: its result goes to the authenticator, which hands it on. */
    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        (supportFragmentManager.findFragmentById(R.id.dashboard_nav_host)!!.childFragmentManager.primaryNavigationFragment as? SettingsFragment)
            ?.viewModel?.handleActivityResult(this, this, requestCode, resultCode, data)
    }

    companion object {
        const val STARTUP_ACTION = "startupAction"
    }
}
