/*
 * Hosts the shop flow in one navigation host. On a first creation it reads the intent extras,
 * picks the shop or the sales page as the graph's start and hands that screen its arguments. On a
 * recreation it keeps the restored host and only reattaches the login-sheet listener. Each
 * creation collects the shared view model's actions, which start a provider login with this
 * activity or close it.
 */
package com.belriria.student.feature.billing.parent

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.core.os.bundleOf
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.NavHostFragment
import auth.AuthenticationHost
import base.BaseScreen
import com.belriria.student.R
import com.belriria.student.architecture.base.injectInto
import com.belriria.student.architecture.base.showErrors
import com.belriria.student.model.billing.sales.SalesPosition
import com.belriria.student.model.user.AuthenticationProvider
import kotlinx.coroutines.launch
import shop.ShopAction
import shop.ShopSharedViewModel

/**
 * The shop's host: opens the shop or the sales page (its start destination) in its navigation host, and
 * keeps the mode it was opened in (dashboard or onboarding) in its shared view model. The Pro welcome's login sheet
 * hands its provider to the shared view model, whose logins run here: signed in (or Pro already), the shop closes.
 */
class ShopActivity : AppCompatActivity(), AuthenticationHost, BaseScreen {
    /**
     * Read from the first lines of onCreate on, so it must be assigned by then; injectInto is the
     * only call before that.
     */
    lateinit var viewModel: ShopSharedViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        injectInto(this, this)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_shop)
        @Suppress("DEPRECATION")
        (intent.getSerializableExtra(MODE) as? ShopActivityMode)?.let(viewModel::setMode)
        // Collected in the activity's lifecycle scope, so collection runs until the activity is
        // destroyed, including while it is stopped.
        lifecycleScope.launch { viewModel.actions.collect(::onAction) }
        showErrors({ this }, viewModel)
        // After recreation the FragmentManager has already restored the nav host with its graph
        // and back stack, and setting it up again would replace them. The result listener was tied
        // to the old activity's lifecycle, so it must still be registered again.
        if (savedInstanceState != null) return listenToLoginSheet()

        @Suppress("DEPRECATION")
        val destination = intent.getSerializableExtra(START_DESTINATION) as? ShopActivityStartDestination ?: ShopActivityStartDestination.Shop
        val host = NavHostFragment()
        // commitNow attaches the host at once, so its navController exists on the next line; the
        // primary-navigation flag sends back presses to the host's stack.
        supportFragmentManager.beginTransaction().replace(R.id.shop_nav_host, host).setPrimaryNavigationFragment(host).commitNow()
        val graph = host.navController.navInflater.inflate(R.xml.shop_graph)
        val args = when (destination) {
            ShopActivityStartDestination.Shop -> {
                // Without a position extra the shop gets SHOP, which ShopFragment reads under
                // SALES_POSITION.
                graph.setStartDestination(R.id.shopFragment)
                @Suppress("DEPRECATION")
                bundleOf(SALES_POSITION to (intent.getSerializableExtra(SALES_POSITION) ?: SalesPosition.SHOP))
            }
            is ShopActivityStartDestination.Sales -> {
                graph.setStartDestination(R.id.salesFragment)
                bundleOf(SALES_MODE to destination.salesMode)
            }
        }
        // args become the start destination's arguments, which is how the shop or sales fragment
        // receives them.
        host.navController.setGraph(graph, args)
        listenToLoginSheet()
    }

    private fun listenToLoginSheet() {
        // Only results set on the nav host's child manager, such as the login sheet inside the
        // graph, reach this listener; the host exists by the time either path of onCreate calls
        // this.
        supportFragmentManager.findFragmentById(R.id.shop_nav_host)!!.childFragmentManager
            .setFragmentResultListener("THIRD_PARTY_LOGIN_REQUEST_KEY", this) { _, bundle ->
                @Suppress("DEPRECATION")
                viewModel.onAuthButtonClicked(bundle.getSerializable("THIRD_PARTY_LOGIN_TYPE") as AuthenticationProvider)
            }
    }

    private fun onAction(action: ShopAction) {
        when (action) {
            ShopAction.FacebookLogin -> viewModel.loginWithProvider(this, AuthenticationProvider.FACEBOOK)
            ShopAction.GoogleLogin -> viewModel.loginWithProvider(this, AuthenticationProvider.GOOGLE)
            ShopAction.LoginSuccess -> finish()
            is ShopAction.ProStatus -> if (action.isPro) finish()
            ShopAction.ModeLoaded -> Unit
        }
    }

    /** A login's activity (Facebook's) answers here: its result goes to the authenticator, which hands it on. */
    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        viewModel.handleActivityResult(this, this, requestCode, resultCode, data)
    }

    companion object {
        const val START_DESTINATION = "startDestination"
        const val MODE = "mode"
        const val SALES_POSITION = "salesPosition"
        const val IS_BACK_BUTTON_ENABLED = "isBackButtonEnabled"
        const val SALES_MODE = "salesMode"
    }
}
