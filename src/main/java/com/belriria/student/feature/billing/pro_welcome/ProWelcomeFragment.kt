package com.belriria.student.feature.billing.pro_welcome

import android.app.Activity
import androidx.fragment.app.Fragment

/**
 * The welcome after a purchase, whose profile choices MultiActionLambda kind 8 answers: change to the Google
 * profile, keep the old one, no push notifications. No screen of the code opens it.
 */
abstract class ProWelcomeFragment : Fragment() {
    abstract val sharedViewModel: SharedViewModel
    abstract val viewModel: ViewModel

    interface SharedViewModel {
        fun signInWithGoogle(activity: Activity)
    }

    interface ViewModel {
        fun cancelProfileChange()
        fun dismissPushNotifications()
    }
}
