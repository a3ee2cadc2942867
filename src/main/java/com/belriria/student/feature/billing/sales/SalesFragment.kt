/*
 * Wires the sales page's buttons to its view model and follows three of its flows. Offer info sets
 * the title, and restore availability shows or hides the restore button. Actions finish the host,
 * open a link, show an info dialog, start a purchase or move to the shop for another position. The
 * offer to show comes from the SALES_MODE argument.
 */
package com.belriria.student.feature.billing.sales

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.os.bundleOf
import androidx.core.view.isVisible
import androidx.navigation.fragment.findNavController
import com.belriria.student.R
import com.belriria.student.architecture.base.BaseFragment
import com.belriria.student.feature.billing.info.InfoType
import com.belriria.student.feature.billing.parent.ShopActivity
import com.belriria.student.model.billing.sales.SalesMode
import com.belriria.student.model.billing.sales.SalesPosition
import app.lambdas2.Function0Lambda
import extensions.observe
import sales.SalesAction
import sales.SalesViewModel

/** The sales page (paywall) for an offer: become Pro (trial or subscription, in the shop), restore, the links. */
class SalesFragment : BaseFragment() {
    override lateinit var viewModel: SalesViewModel

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_sales, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        @Suppress("DEPRECATION")
        viewModel.setMode(arguments?.getSerializable(ShopActivity.SALES_MODE) as? SalesMode ?: SalesMode.FetchByPosition(SalesPosition.SHOP))

        val title = view.requireViewById<TextView>(R.id.sales_title)
        val restore = view.requireViewById<View>(R.id.sales_restore_button)
        view.requireViewById<View>(R.id.sales_become_pro_button).setOnClickListener { viewModel.onBecomeProButtonClicked() }
        restore.setOnClickListener { viewModel.onRestorePurchaseButtonClicked() }
        view.requireViewById<View>(R.id.sales_close_button).setOnClickListener { viewModel.onCloseClicked() }
        view.requireViewById<View>(R.id.sales_terms).setOnClickListener { viewModel.onTermsAndConditionsClicked() }
        view.requireViewById<View>(R.id.sales_privacy).setOnClickListener { viewModel.onPrivacyPolicyClicked() }
        observe {
            // Only userHasTrial == true picks the trial title; a null info and a false flag both
            // show the plain one.
            viewModel.salesInfo.collect { info ->
                title.setText(if (info?.userHasTrial == true) R.string.sales_title_trial else R.string.sales_title)
            }
        }
        observe { viewModel.isRestorePurchaseAvailable.collect { restore.isVisible = it } }
        observe { viewModel.actions.collect(::onAction) }
    }

    private fun onAction(action: SalesAction) {
        when (action) {
            // Dismiss finishes the whole ShopActivity, not just this page.
            SalesAction.Dismiss -> requireActivity().finish()
            is SalesAction.OpenUrl -> startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(action.url)))
            is SalesAction.Info -> AlertDialog.Builder(requireContext())
                .setMessage(infoText(action.infoType)).setPositiveButton(android.R.string.ok, null).show()
            // The trial and the subscription offers are the shop's products for the page's position.
            is SalesAction.Purchase -> Function0Lambda(2, this, action)()
            is SalesAction.KidsCourse -> openOffer(action.position)
        }
    }

    /**
     * Moves inside the shop graph to the shop and passes the position as SALES_POSITION, which
     * ShopFragment reads instead of its SHOP default.
     */
    private fun openOffer(position: SalesPosition) =
        findNavController().navigate(R.id.action_salesFragment_to_shopFragment, bundleOf(ShopActivity.SALES_POSITION to position))

    /**
     * Only the restore outcomes get their own text. A success joins the purchases with ", ", so
     * ["a", "b"] gives "a, b". An error uses its message, or the generic text when the message is
     * null. Any other type shows the contact text.
     */
    private fun infoText(info: InfoType): String = when (info) {
        is InfoType.RestorePurchaseSuccess -> getString(R.string.shop_info_restore_success, info.purchases.joinToString())
        is InfoType.RestorePurchaseError -> info.message ?: getString(R.string.shop_info_restore_error)
        else -> getString(R.string.shop_info_contact)
    }
}
