/*
 * Callback that copies token fields from a Graph response's JSON body into refreshResult; when d()
 * returns null, no setter runs.
 */
package app.dispatch

import com.facebook.GraphRequest
import com.facebook.c_2
import com.facebook.g_2

class AccessTokenRefreshCallback(@JvmField val refreshResult: c_2.d_2) : GraphRequest.b_2 {
    override fun b(response: g_2) {
        val json = response.d() ?: return
        // Missing keys still reach the setters as opt* defaults: empty string, 0, 0L, or null for
        // graph_domain.
        refreshResult.f(json.optString("access_token"))
        refreshResult.h(json.optInt("expires_at"))
        refreshResult.i(json.optInt("expires_in"))
        refreshResult.g(json.optLong("data_access_expiration_time"))
        refreshResult.j(json.optString("graph_domain", null))
    }
}
