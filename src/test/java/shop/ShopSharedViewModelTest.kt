/*
 * Checks how the shop host view model routes logins. Its event bus only records what is published,
 * and its authenticator throws on any call. After the consents load, each provider's button is
 * clicked. The success and error callbacks are then driven to check loading, the actions and the
 * published mode event.
 */
package shop

import analytics.LogAnalytics
import app.billing.BillingTestSupport
import auth.Authenticator
import auth.DeviceRegistrar
import com.belriria.student.feature.billing.parent.ShopActivityMode
import com.belriria.student.model.user.AuthenticationProvider
import com.belriria.student.model.user.User
import crash.LogCrashReporter
import eventbus.EventBus
import eventbus.EventBusEvent
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.lang.reflect.Proxy
import kotlinx.coroutines.flow.StateFlow
import kotlin.reflect.KClass

/** The shop's host (A64): its mode, the logins it offers, and how a login ends. */
@RunWith(RobolectricTestRunner::class)
class ShopSharedViewModelTest {
    private val support = BillingTestSupport(user = User(id = 1, isTermsAndConditionsAccepted = true))
    private val published = mutableListOf<EventBusEvent>()
    /**
     * subscribe ignores its handler, so no published event ever reaches the view model.
     */
    private val eventBus = object : EventBus {
        override suspend fun <T : EventBusEvent> subscribe(type: KClass<T>, handler: suspend (T) -> Unit) = Unit
        override suspend fun publish(event: EventBusEvent) {
            published += event
        }
    }

    /** The shop's own logins go through the host, so the view model never calls the authenticator here. */
    private val authenticator = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(Authenticator::class.java)) { _, method, _ ->
        throw UnsupportedOperationException(method.name)
    } as Authenticator
    private val viewModel = ShopSharedViewModelImpl(
        LogCrashReporter(), support.userRepository, LogAnalytics(), eventBus, authenticator, DeviceRegistrar(support.userRepository),
    )
    private val actions = support.record(viewModel.actions)

    @After
    fun tearDown() = support.close()

    @Test
    fun providersGiveTheirLoginsAndAFailedLoginReturnsToTheModesScreen() {
        // The support's user has accepted the terms, so this waits until the flow shows that
        // before any click.
        support.awaitUntil("the consents") { (viewModel.termsAndConditionsFlow as StateFlow<Boolean>).value }
        viewModel.setMode(ShopActivityMode.ONBOARDING)

        viewModel.onAuthButtonClicked(AuthenticationProvider.FACEBOOK)
        viewModel.onAuthButtonClicked(AuthenticationProvider.GOOGLE)
        viewModel.onAuthButtonClicked(AuthenticationProvider.DKT)
        viewModel.onAuthButtonClicked(AuthenticationProvider.ORGANIZATION_CODE)
        // Four clicks give three actions and one event. The organization code goes out on the bus
        // instead, and the third provider yields ProStatus(false).
        support.awaitUntil("the logins") { actions.size == 3 && published.isNotEmpty() }
        assertEquals(listOf(ShopAction.FacebookLogin, ShopAction.GoogleLogin, ShopAction.ProStatus(false)), actions.toList())
        assertEquals(listOf<EventBusEvent>(EventBusEvent.OrganizationCode), published.toList())

        viewModel.showLoading()
        // With true, loading stays on. Only the false call below ends it and emits LoginSuccess,
        // then ModeLoaded.
        viewModel.onLoginSuccess(true)
        assertTrue(viewModel.isLoading.value)
        viewModel.onLoginSuccess(false)
        support.awaitUntil("the mode") { published.size == 2 }
        assertFalse(viewModel.isLoading.value)
        assertEquals(listOf(ShopAction.LoginSuccess, ShopAction.ModeLoaded), actions.drop(3))
        // The onboarding mode set earlier is what makes the published event ShopOnboarding.
        assertEquals(EventBusEvent.ShopOnboarding, published.last())

        viewModel.setMode(ShopActivityMode.DASHBOARD)
        viewModel.showLoading()
        // In dashboard mode, an error ends loading at once, with no wait.
        viewModel.onLoginError(IllegalStateException("cancelled"))
        assertFalse(viewModel.isLoading.value)
    }
}
