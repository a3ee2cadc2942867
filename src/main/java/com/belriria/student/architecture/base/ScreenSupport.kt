package com.belriria.student.architecture.base

import android.app.AlertDialog
import android.content.Context
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import base.BaseView
import com.belriria.student.architecture.BelririaApplication
import extensions.observe

/** Fills the screen's @Inject fields from the application's component. */
internal fun injectInto(context: Context, target: Any) {
    (context.applicationContext as BelririaApplication).component.inject(target)
}

/** Shows the view model's errors in a dialog, with a retry button when the action can be repeated; Cancel clears them. */
internal fun LifecycleOwner.showErrors(context: () -> Context, viewModel: BaseView?) {
    viewModel ?: return
    observe {
        viewModel.errors.collect { event ->
            AlertDialog.Builder(context())
                .setMessage(event.error.message ?: event.error.javaClass.simpleName)
                .setNegativeButton(android.R.string.cancel) { _, _ -> viewModel.clearErrors() }
                .apply { event.retry?.let { retry -> setPositiveButton(android.R.string.ok) { _, _ -> retry() } } }
                .show()
        }
    }
}
