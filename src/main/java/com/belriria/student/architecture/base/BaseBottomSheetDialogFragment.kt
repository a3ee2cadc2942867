package com.belriria.student.architecture.base

import android.content.Context
import android.os.Bundle
import android.view.View
import base.BaseView
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

/** Base of the app's bottom sheets: injected from the component, and showing their view model's errors. */
abstract class BaseBottomSheetDialogFragment : BottomSheetDialogFragment() {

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
