/*
 * Collects the view model's action channel for a BravoFen dialog fragment and turns each result
 * into a fragment result, then dismisses the dialog. Both branches use the same request key
 * "parent_gate_request_key" and result key, differing only in the success or cancel value.
 * collectLatest suspends this call while collecting, so it runs for as long as its calling
 * coroutine does.
 */
package bravofen

import androidx.core.os.bundleOf
import androidx.fragment.app.setFragmentResult
import com.belriria.student.feature.parent_gate.BravoFenDialogFragment
import kotlinx.coroutines.flow.collectLatest

class SubscribeToActionsContinuation(
    private val fragment: BravoFenDialogFragment,
) {

    suspend fun subscribeToActions() {
        fragment.viewModel.observeActions()
            .collectLatest { result ->
                when (result) {
                    is BravoFenResult.Success -> {
                        // The result is set before dismiss(), while the fragment is still
                        // attached.
                        fragment.setFragmentResult(
                            "parent_gate_request_key",
                            bundleOf("parent_gate_result_key" to "parent_gate_success")
                        )
                        fragment.dismiss()
                    }
                    is BravoFenResult.Cancel -> {
                        fragment.setFragmentResult(
                            "parent_gate_request_key",
                            bundleOf("parent_gate_result_key" to "parent_gate_cancel")
                        )
                        fragment.dismiss()
                    }
                }
            }
    }
}
