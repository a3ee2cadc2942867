package com.belriria.student.feature.dashboard.settings.ui_mode_switcher

import androidx.fragment.app.Fragment

/**
 * The settings' UI mode sheet, as the merged row factories name it (app.lambdas2.ViewFactoryLambda kind 1). No
 * screen opens it and no job names it, so it has no content yet.
 */
class UiModeSwitcherFragment : Fragment()
