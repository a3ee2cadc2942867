package hud

import kotlinx.coroutines.flow.StateFlow
import notification.LessonProgress

/**
 * The HUD's view model of a screen with a HUD (ScreenWithHudBinding): the drop-down notification banner's
 * content, and the back and menu buttons.
 */
interface NotificationViewModel {
    fun renvaRio(): StateFlow<LessonProgress?>
    fun onBackClick()
    fun onMenuClick()
}
