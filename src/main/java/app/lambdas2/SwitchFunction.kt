package app.lambdas2

import M1.S_2
import M1.Z
import analytics.AnalyticsEvent
import audioplayer.AudioPlaybackState
import base.BaseViewModel
import onboarding.studyplan.SalesErrorHandler
import settings.AppSettings

// Several small lambdas share this class; the selector picks which one runs
class SwitchFunction(
    private val selector: Int
) : Function1<Any?, Any?> {
    /**
     * Any selector outside 0 to 3 that is not 4 falls into the timed-event branch.
     */
    override fun invoke(receiver: Any?): Any? {
        return when (selector) {
            // The settings as the Learn screen leaves them (AppSettingsRepository.markLearnScreenVisited).
            0 -> (receiver as AppSettings).copy(isFirstLaunch = false)
            1 -> (receiver as Z).c()
            2 -> (receiver as S_2).d()
            // AudioPlaybackState is the playback state itself (a typealias), so it is its own value.
            3 -> receiver as AudioPlaybackState
            4 -> {
                // The sales request's errors end quietly: SalesErrorHandler answers false to every error.
                (receiver as BaseViewModel.ViewModelScope).handleError(SalesErrorHandler())
                Unit
            }
            else -> {
                val event = receiver as AnalyticsEvent.TimedEvent
                // Duration is now minus start time, e.g. start 1000 ms and now 1750 ms give 750.
                event.copy(duration = System.currentTimeMillis() - event.startTime)
            }
        }
    }
}
