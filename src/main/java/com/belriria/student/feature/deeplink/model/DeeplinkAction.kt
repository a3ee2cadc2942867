package com.belriria.student.feature.deeplink.model

/** What a deeplink that opened the app asks for. */
sealed class DeeplinkAction {
    /** A promotion code to redeem; [code] is cleared once handled. */
    data class PromotionCode(val code: String?) : DeeplinkAction()

    /** A DKT redirect: sign in with DKT, then open the assigned lesson when both ids are given. */
    data class DktRedirect(val lessonId: Long? = null, val dktAssignmentId: Long? = null) : DeeplinkAction()

    /** A Neptun login: the institute's token, and the language the student uses. */
    data class NeptunLogin(val authToken: String, val instituteId: String, val languageCode: String? = null) : DeeplinkAction() {
        fun code(): String? = languageCode
    }

    /** A public-administration login with its token. */
    data class PublicAdministrationLogin(val authToken: String) : DeeplinkAction()

    data class Link(val url: String) : DeeplinkAction()

    data class Navigate(val route: String) : DeeplinkAction()

    /** A one-time login link, belriria://<key>/<token> (AuthenticationContract.handleDeeplink). */
    data class Route(val route: String) : DeeplinkAction()

    data object Pending : DeeplinkAction()
}
