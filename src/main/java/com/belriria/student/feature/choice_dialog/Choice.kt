package com.belriria.student.feature.choice_dialog

/** The answers of the app's choice dialogs. */
enum class Choice {
    REPLACED_B2C_WITH_DKT_PROFILE,
    CONTINUE_WITH_OLD_B2C_USER,
    CONTINUE_WITH_OLD_DKT_PROFILE,
    CHANGE_DKT_PROFILE,
    CHANGE_B2C_PROFILE,
    CANCEL_B2C_PROFILE_CHANGE,
    CHANGE_SOURCE_TO_TARGET_LANGUAGE,
    DISMISS_PUSH_NOTIFICATIONS,
}
