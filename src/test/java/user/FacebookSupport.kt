package user

import android.app.Activity
import android.content.Intent
import android.os.Looper
import com.facebook.AccessToken
import com.facebook.login.LoginClient
import com.facebook.login.LoginFragment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowActivity
import java.util.Date

/**
 * Answers the Facebook login that [activity] starts (the SDK's FacebookActivity, for a result): cancelled, or signed
 * in with a token dated past, so that the SDK asks Facebook for no profile.
 */
fun answerFacebook(activity: Activity, signedIn: Boolean) {
    val end = System.currentTimeMillis() + 30_000
    var started: ShadowActivity.IntentForResult? = null
    while (started == null) {
        check(System.currentTimeMillis() < end) { "no Facebook login started" }
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(10)
        started = shadowOf(activity).nextStartedActivityForResult?.takeIf { it.intent.hasExtra(LoginFragment.REQUEST_KEY) }
    }
    @Suppress("DEPRECATION")
    val request = started.intent.getBundleExtra(LoginFragment.REQUEST_KEY)!!.getParcelable<LoginClient.Request>("request")!!
    val token = AccessToken("fb-token-1", request.applicationId, "42", request.permissions, null, null, null, Date(0), null, null)
    val result = Intent().putExtra("com.facebook.LoginFragment:Result", LoginClient.Result.createTokenResult(request, token))
    shadowOf(activity).receiveResult(started.intent, if (signedIn) Activity.RESULT_OK else Activity.RESULT_CANCELED, result.takeIf { signedIn })
}
