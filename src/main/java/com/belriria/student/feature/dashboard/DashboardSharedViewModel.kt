package com.belriria.student.feature.dashboard

import action.ActionChannel
import action.ActionChannels
import androidx.lifecycle.ViewModel
import com.belriria.student.feature.onboarding.StartupAction

/** What the dashboard's tabs share: the launcher's startup actions, each run once (Learn runs them). */
class DashboardSharedViewModel : ViewModel() {
    val startupActions: ActionChannel<StartupAction> = ActionChannels.create(this)
}
