package app.billing

import android.app.Activity
import android.app.Application
import android.os.Looper
import app.api.ProductApi
import app.billing.adapter.PriceAdapter
import app.billing.client.BillingClientManager
import backend.BillingRoutes
import backend.StubBackend
import com.belriria.student.feature.billing.billing_client.PlayStoreBillingClient
import com.belriria.student.model.user.User
import com.belriria.student.network.ApiClient
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.launch
import org.junit.Assert.fail
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import playstore.PlayStoreStandIn
import user.repository.UserRepository
import java.lang.reflect.Proxy
import java.util.Locale

/**
 * A started stand-in backend and a stand-in store account, with the billing repository over them, signed in
 * as [token]; and what the billing view-model tests share.
 */
class BillingTestSupport(val token: String = "token-a", user: User = User(id = 1)) : AutoCloseable {
    val backend: StubBackend = StubBackend.start(0)
    val routes: BillingRoutes = BillingRoutes.of(backend)
    val account = PlayStoreStandIn.Account()
    val apiClient = ApiClient(backend.url(), { token })
    val storeClient = PlayStoreBillingClient(RuntimeEnvironment.getApplication() as Application) { PlayStoreStandIn(account, it) }
    val priceAdapter = PriceAdapter { Locale.US }
    val productApi = ProductApi(apiClient)
    val manager = BillingClientManager(storeClient)
    val repository: BillingRepository = BillingProductRepository(productApi, manager, priceAdapter)
    val savedUsers = mutableListOf<User>()

    /** The signed-in [user]: the view models read it, may restore purchases, and store what they are given. */
    val userRepository = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(UserRepository::class.java)) { _, method, args ->
        when (method.name) {
            "observeRestorePurchaseAvailable" -> flowOf(!user.isPro)
            "observeUser" -> flowOf(user)
            "getCurrentUser" -> user
            "fetchCurrentUser" -> flowOf(user)
            "saveUserSession" -> savedUsers.add(args[0] as User).let { Unit }
            else -> throw UnsupportedOperationException(method.name)
        }
    } as UserRepository

    private val collectors = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    fun activity(): Activity = Robolectric.buildActivity(Activity::class.java).get()

    /** Keeps [flows] collected, as the view does, so their WhileSubscribed state stays live. */
    fun collect(vararg flows: Flow<*>) = flows.forEach { flow -> collectors.launch { flow.collect {} } }

    /** Collects [flow] into a list, as the view does. */
    fun <T> record(flow: Flow<T>): List<T> = mutableListOf<T>().also { list -> collectors.launch { flow.collect { list += it } } }

    fun awaitUntil(what: String = "condition", condition: () -> Boolean) = awaitMainLooperUntil(what, condition)

    override fun close() {
        collectors.cancel()
        backend.stop()
    }
}

/** Runs the main looper until [condition] holds (the backend answers on other threads). */
fun awaitMainLooperUntil(what: String = "condition", condition: () -> Boolean) {
    val end = System.currentTimeMillis() + 30_000
    while (System.currentTimeMillis() < end) {
        shadowOf(Looper.getMainLooper()).idle()
        if (condition()) return
        Thread.sleep(5)
    }
    fail("timed out waiting for $what")
}
