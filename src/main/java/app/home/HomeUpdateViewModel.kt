package app.home

/** The home screen's update components (ScreenCallback1 kind 3 saves that their tooltips were shown); no screen of the code names one. */
interface HomeUpdateViewModel {
    suspend fun updateHomeUpdateComponentsTooltipFlowShownUserSetting()
}
