package com.belriria.student.feature.onboarding.welcome

import androidx.fragment.app.Fragment
import com.belriria.student.feature.choice_dialog.Choice

/**
 * The onboarding's welcome, whose choice dialog's answer (its "CHOICE" result) ViewHolderFactory's last kind hands
 * to [welcomeViewModel]. No screen of the code opens it.
 */
abstract class WelcomeFragment : Fragment() {
    abstract val welcomeViewModel: WelcomeViewModel

    interface WelcomeViewModel {
        fun onChoiceSelected(choice: Choice)
    }
}
