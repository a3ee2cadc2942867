package app.lambdas2

import M1.S_2
import M1.Z
import analytics.AnalyticsEvent
import appsettings.AppSettings
import audioplayer.AudioPlaybackState
import base.BaseViewModel
import sales.SalesDestination

// Several small lambdas share this class; the selector picks which one runs
class SwitchFunction(
    private val selector: Int
) : Function1<Any?, Any?> {
    /**
     * Any selector outside 0 to 3 that is not 4 falls into the timed-event branch.
     */
    override fun invoke(receiver: Any?): Any? {
        return when (selector) {
            0 -> AppSettings.copyWith(receiver as AppSettings, false, 0, 5)
            1 -> (receiver as Z).c()
            2 -> (receiver as S_2).d()
            3 -> (receiver as AudioPlaybackState).getValue()
            4 -> {
                (receiver as BaseViewModel.ViewModelScope).send(SalesDestination.SalesErrorHandler(3, null))
                Unit
            }
            else -> {
                val event = receiver as AnalyticsEvent.TimedEvent
                // Duration is now minus start time, e.g. start 1000 ms and now 1750 ms give 750.
                AnalyticsEvent.TimedEvent.copyWith(
                    event,
                    null,
                    null,
                    0,
                    null,
                    null,
                    0L,
                    System.currentTimeMillis() - event.getStartTime(),
                    16383
                )
            }
        }
    }
}
