package eventbus

import com.belriria.student.feature.deeplink.model.DeeplinkAction

/** The events that go over the [EventBus]. */
sealed class EventBusEvent {
    /** A promotion-code deeplink arrived while the app was open. */
    data class ActionResult(val action: DeeplinkAction.PromotionCode) : EventBusEvent()

    /** A DKT redirect deeplink arrived while the app was open. */
    data class DktRedirect(val action: DeeplinkAction.DktRedirect) : EventBusEvent()

    data object OrganizationCode : EventBusEvent()
    data object ContentChanged : EventBusEvent()
    data object LevelChanged : EventBusEvent()
    data object Refresh : EventBusEvent()
    data object Finished : EventBusEvent()
    data object Streak : EventBusEvent()
    data object ShopOnboarding : EventBusEvent()
    data object ShopDashboard : EventBusEvent()
    data object ClassListResult : EventBusEvent()
}
