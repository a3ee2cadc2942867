/*
 * The institutional login screen's contract. The view observes the state flows: the invitation
 * code, loading, the primary button's label parameter and enabled state, and the current step. It
 * takes one-off effects from the action channel and reports clicks, link taps and resumes back to
 * the model.
 */
package login

import action.ActionChannel
import base.BaseView
import com.belriria.student.feature.institutional_user.institutional_login.CancelSubscriptionFaqType
import com.belriria.student.feature.institutional_user.institutional_login.DktLoginRequirement
import com.belriria.student.feature.institutional_user.institutional_login.InstitutionalLoginEffect
import com.belriria.student.feature.institutional_user.institutional_login.InstitutionalLoginStep
import kotlinx.coroutines.flow.StateFlow

/** The institutional login screen (InstitutionalLoginViewModelImpl): B2C → DKT switch and public-administration e-mail check. */
interface InstitutionalLoginViewModel : BaseView {
    val invitationCodeFlow: StateFlow<String?>
    val actionsChannel: ActionChannel<InstitutionalLoginEffect>
    val loading: StateFlow<Boolean>
    val primaryButtonLabelParam: StateFlow<String?>
    val primaryButtonEnabled: StateFlow<Boolean>
    val stepFlow: StateFlow<InstitutionalLoginStep?>

    /**
     * Sets up the screen from its inputs. Only the step and isPro are required; the FAQ type, the
     * requirement and both public administration tokens may be null.
     */
    fun updateState(
        cancelSubscriptionFaqType: CancelSubscriptionFaqType?,
        dktLoginRequirement: DktLoginRequirement?,
        step: InstitutionalLoginStep,
        publicAdministrationAuthToken: String?,
        publicAdministrationPollToken: String?,
        isPro: Boolean,
    )

    fun onPrimaryButtonClicked()
    fun onSecondaryButtonClicked()
    fun onCancelSubscriptionFaqClosed()
    fun onResumed()
    fun onLinkClicked(url: String)
}
