package home

/** The home screen's progress tooltips (MultiActionLambda kind 3 saves that they were shown); no screen of the code names one. */
interface HomeViewModel {
    fun updateHomeProgressTooltipFlowShownUserSetting()
}
