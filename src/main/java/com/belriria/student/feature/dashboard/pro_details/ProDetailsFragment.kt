/*
 * Shows the user's Pro state and forwards the manage, restore and close buttons to the view model.
 * Four flows drive the status text, the restore button's visibility, the loading view and the
 * one-off actions. Actions show an info dialog, open the store's subscription page for the given
 * store id and this app's package, or pop the screen. infoText turns each info type into the
 * message shown.
 */
package com.belriria.student.feature.dashboard.pro_details

import android.app.AlertDialog
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.navigation.fragment.findNavController
import com.belriria.student.R
import com.belriria.student.architecture.base.BaseFragment
import com.belriria.student.feature.billing.info.InfoType
import dashboard.prodetails.ProDetailsAction
import dashboard.prodetails.ProDetailsContract
import extensions.observe
import kotlinx.coroutines.launch

/** Pro details, opened from the settings: the user's subscription, managing it in its store, restoring purchases. */
class ProDetailsFragment : BaseFragment() {
    override lateinit var viewModel: ProDetailsContract

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val root = inflater.inflate(R.layout.fragment_pro_details, container, false)
        // Each requireViewById throws if the layout lacks that id, so the layout must have all
        // three buttons.
        root.requireViewById<View>(R.id.pro_details_manage).setOnClickListener { viewModel.onManagePurchaseButtonClicked() }
        root.requireViewById<View>(R.id.pro_details_restore).setOnClickListener { viewModel.onRestorePurchaseButtonClicked() }
        root.requireViewById<View>(R.id.pro_details_close).setOnClickListener { viewModel.onCloseClicked() }
        return root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val status = view.requireViewById<TextView>(R.id.pro_details_status)
        val restore = view.requireViewById<View>(R.id.pro_details_restore)
        val loading = view.requireViewById<View>(R.id.pro_details_loading)
        // Each flow is collected in its own launched coroutine, so one collect that keeps
        // suspending doesn't stop the others from starting.
        observe {
            // A null user, or one that isn't Pro, gets the free text.
            launch { viewModel.user.collect { status.setText(if (it?.isPro == true) R.string.pro_details_pro else R.string.pro_details_free) } }
            launch { viewModel.isRestorePurchaseAvailable.collect { restore.isVisible = it } }
            launch { viewModel.isLoading.collect { loading.isVisible = it } }
            launch { viewModel.actions.collect(::onAction) }
        }
    }

    private fun onAction(action: ProDetailsAction) {
        when (action) {
            is ProDetailsAction.ShowInfo -> AlertDialog.Builder(requireContext())
                .setMessage(infoText(action.infoType)).setPositiveButton(android.R.string.ok, null).show()
            // The store's page of that subscription, where the user manages or cancels it.
            is ProDetailsAction.OpenStore -> startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(
                "https://play.google.com/store/account/subscriptions?sku=${action.storeId}&package=${requireContext().packageName}"
            )))
            // Close and Back both just pop this screen.
            ProDetailsAction.Close, ProDetailsAction.Back -> findNavController().popBackStack()
        }
    }

    /**
     * The two cross-platform cases have fixed texts. A restore success joins its purchases with ",
     * ", so purchases a and b enter the string as "a, b". An error without a message falls back to
     * the general restore error, and every other type gets the contact text.
     */
    private fun infoText(info: InfoType): String = when (info) {
        InfoType.CrossPlatformSubscriptionWeb -> getString(R.string.pro_details_info_web)
        InfoType.CrossPlatformSubscriptioniOS -> getString(R.string.pro_details_info_ios)
        is InfoType.RestorePurchaseSuccess -> getString(R.string.shop_info_restore_success, info.purchases.joinToString())
        is InfoType.RestorePurchaseError -> info.message ?: getString(R.string.shop_info_restore_error)
        else -> getString(R.string.shop_info_contact)
    }
}
