package com.belriria.student.feature.onboarding.onboarding_sales

import com.belriria.student.architecture.base.BaseFragment
import feature.shop.ShopViewModel

/** The onboarding's sales page: the shop's offer inside the onboarding, whose button buys the chosen product. */
class OnboardingSalesFragment : BaseFragment() {
    override lateinit var viewModel: ShopViewModel
}
