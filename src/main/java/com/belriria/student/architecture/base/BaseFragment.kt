package com.belriria.student.architecture.base

import android.content.Context
import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import base.BaseView

/** Base of the app's fragments: injected from the component, and showing their view model's errors. */
abstract class BaseFragment : Fragment() {

    open val viewModel: BaseView? get() = null

    override fun onAttach(context: Context) {
        injectInto(context, this)
        super.onAttach(context)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewLifecycleOwner.showErrors(::requireContext, viewModel)
    }
}
