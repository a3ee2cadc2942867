/*
 * Renders the shop as a RecyclerView of ShopItem rows bound to the view model's item flow, with
 * buy, restore and close buttons whose state follows the loading and restore flows. A tap on a row
 * either goes to the view model as a product choice or opens a pick-list dialog for the FAQ and
 * footer rows, where the index selects a FaqItem or a link. The view model's actions close the
 * host, start a purchase, show an info dialog, open a link or navigate to the login sheet whose
 * result ShopActivity listens for.
 */
package com.belriria.student.feature.billing.shop

import app.lambdas2.TaskLambda
import app.practice.expression_list.MultiActionLambda
import app.feature.languagechooser.ScreenCallback1
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.view.isVisible
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.belriria.student.R
import com.belriria.student.architecture.base.BaseFragment
import com.belriria.student.feature.billing.info.InfoType
import com.belriria.student.feature.billing.parent.ShopActivity
import com.belriria.student.feature.onboarding.third_party_login.ThirdPartyLoginType
import com.belriria.student.model.billing.ProductType
import com.belriria.student.model.billing.ShopItem
import com.belriria.student.model.billing.sales.SalesPosition
import extensions.observe
import feature.shop.ShopAction
import feature.shop.ShopViewModel
import list.ItemViewBinder
import list.MvvmListAdapter
import list.bindAdapter
import thirdpartylogin.ThirdPartyLoginArgs

/** The shop: the products with the store's prices, buy, restore, the FAQ and the links (the FAQ and footer rows list theirs). */
class ShopFragment : BaseFragment() {
    override lateinit var viewModel: ShopViewModel

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_shop, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        @Suppress("DEPRECATION")
        val position = arguments?.getSerializable(ShopActivity.SALES_POSITION) as? SalesPosition ?: SalesPosition.SHOP
        // The back flag is true unless an argument sets it to false, whether the arguments or the
        // key are missing.
        viewModel.updateSalesPosition(arguments?.getBoolean(ShopActivity.IS_BACK_BUTTON_ENABLED, true) ?: true, position)
        // Runs only when no saved state is handed in, so a view rebuilt from saved state does not
        // start over.
        if (savedInstanceState == null) viewModel.onStart()

        view.requireViewById<RecyclerView>(R.id.shop_list).bindAdapter(
            viewLifecycleOwner.lifecycleScope, viewModel.getShopItems(),
            MvvmListAdapter(ShopItemDiff, ::onRowClicked, view = ShopRowBinder),
        )
        val buy = view.requireViewById<Button>(R.id.shop_buy_button)
        val restore = view.requireViewById<Button>(R.id.shop_restore_button)
        buy.setOnClickListener { TaskLambda(this, 10)() }
        restore.setOnClickListener { viewModel.onRestorePurchaseButtonClicked() }
        view.requireViewById<View>(R.id.shop_close_button).setOnClickListener { viewModel.onCloseClicked() }
        // Buy stays disabled while the view model reports loading.
        observe { viewModel.getIsLoading().collect { buy.isEnabled = !it } }
        observe { viewModel.getRestorePurchaseAvailable().collect { restore.isVisible = it } }
        observe { viewModel.getActionsFlow().collect(::onAction) }
    }

    private fun onAction(action: ShopAction) {
        when (action) {
            // Both finish ShopActivity as a whole.
            ShopAction.Back, ShopAction.Dismiss -> requireActivity().finish()
            is ShopAction.BuyProduct -> MultiActionLambda(this, 9).invoke(action.product)
            is ShopAction.ShowInfo -> AlertDialog.Builder(requireContext())
                .setMessage(infoText(action.infoType)).setPositiveButton(android.R.string.ok, null)
                .setOnDismissListener { ScreenCallback1(this, 7).invoke(action.infoType) }.show()
            is ShopAction.OpenUrl -> startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(action.url)))
            is ShopAction.ProWelcome -> findNavController().navigate(
                R.id.thirdPartyLoginFragment, ThirdPartyLoginArgs(ThirdPartyLoginType.ProWelcome(action.type)).toBundle(),
            )
            // Nothing to do here: row changes already arrive through the item flow bound above.
            ShopAction.ProductsUpdated, ShopAction.ProductSelected -> Unit
        }
    }

    /** A product card is chosen or bought; the FAQ row lists its questions, the footer its two links. */
    private fun onRowClicked(item: ShopItem) = when (item) {
        is ShopItem.Info -> choose(R.string.shop_faq, resources.getStringArray(R.array.shop_faq_questions)) {
            // The tapped index goes straight into FAQ_ITEMS, so the questions array must keep that
            // order and hold no more than five entries; a sixth question would throw
            // IndexOutOfBoundsException.
            viewModel.onFaqItemClicked(FAQ_ITEMS[it])
        }
        is ShopItem.Footer -> choose(R.string.shop_footer, arrayOf(getString(R.string.sales_terms), getString(R.string.sales_privacy))) {
            // Index 0 is the terms link; the only other index, 1, is privacy.
            if (it == 0) viewModel.onTermsClicked() else viewModel.onPrivacyPolicyClicked()
        }
        else -> viewModel.onItemClicked(item)
    }

    /**
     * Shows a titled list dialog and passes the tapped index to onChosen; closing it without a tap
     * calls nothing.
     */
    private fun choose(title: Int, items: Array<String>, onChosen: (Int) -> Unit) {
        AlertDialog.Builder(requireContext()).setTitle(title).setItems(items) { _, which -> onChosen(which) }.show()
    }

    /**
     * The FAQ check runs first and matches by equality, so the answer text comes from the info's
     * index. For example, Faq7DayTrial is index 1 and shows the second entry of shop_faq_answers,
     * so that array must keep the same order.
     */
    private fun infoText(info: InfoType): String = when (info) {
        in FAQ_ANSWERS -> resources.getStringArray(R.array.shop_faq_answers)[FAQ_ANSWERS.indexOf(info)]
        is InfoType.PurchaseSuccess -> getString(R.string.shop_info_purchase_success)
        is InfoType.RestorePurchaseSuccess -> getString(R.string.shop_info_restore_success, info.purchases.joinToString())
        is InfoType.RestorePurchaseError -> info.message ?: getString(R.string.shop_info_restore_error)
        else -> getString(R.string.shop_info_contact)
    }

    private companion object {
        /** The FAQ's questions (R.array.shop_faq_questions) and the answers they open (R.array.shop_faq_answers). */
        val FAQ_ITEMS = listOf(FaqItem.WhyChooseBelririaPro, FaqItem.SevenDayTrial, FaqItem.GiftPro, FaqItem.LearnOnMultipleDevices, FaqItem.ProVsFreeDifferences)
        /**
         * Its order must match R.array.shop_faq_answers, since infoText picks the answer by index.
         */
        val FAQ_ANSWERS = listOf(InfoType.FaqWhyChooseBelririaPro, InfoType.Faq7DayTrial, InfoType.FaqGiftPro, InfoType.FaqLearnOnMultipleDevices, InfoType.FaqProVsFreeDifferences)
    }
}

/**
 * Two rows are the same item when they are the same ShopItem subclass, and product cards also need
 * the same id. The cast is reached only when both are ProductCard, since the classes already
 * matched.
 */
private object ShopItemDiff : DiffUtil.ItemCallback<ShopItem>() {
    override fun areItemsTheSame(oldItem: ShopItem, newItem: ShopItem) = oldItem::class == newItem::class &&
        (oldItem !is ShopItem.ProductCard || oldItem.id == (newItem as ShopItem.ProductCard).id)

    /**
     * A row redraws whenever the new item is not equal to the old one.
     */
    override fun areContentsTheSame(oldItem: ShopItem, newItem: ShopItem) = oldItem == newItem
}

/** A row of the shop: the trial notice, a product card with its price (✓ when selected), the FAQ, the footer. */
private object ShopRowBinder : ItemViewBinder<ShopItem> {
    override fun create(parent: ViewGroup, viewType: Int): View = TextView(parent.context).apply {
        layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        // setPadding takes raw pixels, so this spacing does not scale with screen density.
        setPadding(32, 24, 32, 24)
    }

    /**
     * A card with no product yet shows "…". Otherwise it shows the title (wrapped in
     * shop_family_plan for a family product), then the price, then a check when selected, for
     * example "Monthly 9.99 ✓".
     */
    override fun bind(view: View, item: ShopItem) {
        val context = view.context
        (view as TextView).text = when (item) {
            is ShopItem.TrialNotice -> context.getString(item.text)
            is ShopItem.ProductCard -> item.product?.let {
                (if (it.type == ProductType.FAMILY) context.getString(R.string.shop_family_plan, it.title) else it.title) +
                    " ${it.price}" + if (item.isSelected) " ✓" else ""
            } ?: "…"
            is ShopItem.Info -> context.getString(R.string.shop_faq)
            is ShopItem.Footer -> context.getString(R.string.shop_footer)
        }
    }
}
