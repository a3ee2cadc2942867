/*
 * Contract between the BravoFen view and its view model: the view writes typed text into answer,
 * reads the state flows, forwards clicks and collects results from observeActions.
 */
package bravofen

import base.BaseView
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import action.ActionChannel

interface BravoFenViewModel : BaseView {
    fun observeActions(): ActionChannel<BravoFenResult>

    val taskDescription: StateFlow<String>
    val answer: MutableStateFlow<String>
    val showError: StateFlow<Boolean>
    val isContinueEnabled: StateFlow<Boolean>
    
    fun onContinueClicked()
    fun onCloseClicked()
    
    /**
     * Replaces the instruction text and also picks new digits.
     */
    fun setInstructionResourceId(instructionResourceId: Int)
}
