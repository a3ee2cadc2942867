package com.belriria.student.feature.choice_dialog

/** What the choice dialog tells its view: the consent choice was saved. */
sealed class StreakAction {
    data object ConsentUpdated : StreakAction()
}
