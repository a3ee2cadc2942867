/*
 * Stands in for generated code: the binding of layout flash_card_bottom_sheet, the sheet that hosts the
 * flash card fragment in R.id.flashCardContainerFC.
 */
package databinding

import android.view.View
import android.widget.FrameLayout
import androidx.databinding.DataBindingComponent
import app.databinding.HolderBinding
import com.belriria.student.R

class FlashCardBottomSheetBinding(bindingComponent: DataBindingComponent?, root: View) :
    HolderBinding(bindingComponent, root) {
    val flashCardContainer: FrameLayout = root.findViewById<FrameLayout>(R.id.flashCardContainerFC)!!
}
