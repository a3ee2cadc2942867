/*
 * Binds a study-plan summary layout to a StudyPlanState. The setter sets bit 0x1 and invalidateAll
 * sets 0x2, and no observable fields are registered, so only these two calls schedule a rebind.
 * executeBindings writes a title from a string resource id and a summary text chosen by the
 * state's target language code. When no summary matches, it falls back to the summary that has no
 * language code.
 */
package app.databinding

import com.belriria.student.BR
import android.util.SparseIntArray
import android.view.View
import android.widget.TextView
import androidx.annotation.NonNull
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.databinding.DataBindingComponent
import androidx.databinding.ViewDataBinding
import com.belriria.student.R
import com.google.android.material.imageview.ShapeableImageView
import onboarding.studyplan.StudyPlanState

// The views are mapped once and shared between the super call and init.
class StudyPlanSummaryBinding private constructor(
    bindingComponent: DataBindingComponent?,
    root: View,
    bindings: Array<Any?>
) : StudyPlanSummaryBaseBinding(
    component = bindingComponent,
    root = root,
    sentenceList = bindings[4] as View,
    summaryImage = bindings[6] as ShapeableImageView,
    sentenceListItem = bindings[2] as TextView,
    sentenceListContainer = bindings[1] as TextView,
    line = bindings[3] as View
) {

    /**
     * Maps the layout into 8 slots. Slots 3 to 7 are found through the ids in sViewsWithIds.
     */
    constructor(
        bindingComponent: DataBindingComponent?,
        @NonNull root: View
    ) : this(
        bindingComponent,
        root,
        ViewDataBinding.mapBindings(
            bindingComponent,
            root,
            8,
            sIncludes,
            sViewsWithIds
        )
    )

    /**
     * Bit 0x1 is a new state and 0x2 is a full invalidation; starting at -1 is overwritten by
     * invalidateAll in init.
     */
    private var mDirtyFlags: Long = -1
    private val mboundView0: ConstraintLayout

    init {
        mboundView0 = bindings[0] as ConstraintLayout
        mboundView0.setTag(null)

        this.sentenceListItem.setTag(null)
        this.sentenceListContainer.setTag(null)
        setRootTag(root)

        this.invalidateAll()
    }

    /**
     * Stores the state, marks bit 0x1 and requests a rebind; the views change only when
     * executeBindings runs.
     */
    override fun setStudyPlanState(variable: StudyPlanState?) {
        this.state = variable
        synchronized(this) {
            mDirtyFlags = mDirtyFlags or 0x1L
        }
        notifyPropertyChanged(BR.studyPlanState)
        requestRebind()
    }

    override fun hasPendingBindings(): Boolean {
        synchronized(this) {
            if (mDirtyFlags != 0L) {
                return true
            }
        }
        return false
    }

    override fun invalidateAll() {
        synchronized(this) {
            mDirtyFlags = 0x2L
        }
        requestRebind()
    }

    override fun onFieldChange(localFieldId: Int, `object`: Any?, fieldId: Int): Boolean {
        // No observable fields exist here, so field changes never mark anything dirty.
        return false
    }

    override fun setVariable(variableId: Int, variable: Any?): Boolean {
        return false
    }

    override fun executeBindings() {

        var sentenceListItemContextResourcesGetTextD_intR_string_sentenceListItemStrKesObjectVarargs0 = 0

        val dirtyFlags = synchronized(this) {
            val flags = mDirtyFlags
            mDirtyFlags = 0
            flags
        }

        val state = this.state

        if (dirtyFlags and 0x3L != 0L) {
            // With a null state the title resource falls back to 0.
            sentenceListItemContextResourcesGetTextD_intR_string_sentenceListItemStrKesObjectVarargs0 = state?.titleRes ?: 0
        }

        if (dirtyFlags and 0x3L != 0L) {

            sentenceListItem.let { view ->

                val line = sentenceListItemContextResourcesGetTextD_intR_string_sentenceListItemStrKesObjectVarargs0

                val resolved = state?.let { currentState ->
                    val selectedLanguage = currentState.studyPlan

                    // Matches the state's target language code against each summary's code. For
                    // example, with code "de" and summaries for "de" and null, the "de" one is
                    // chosen; with code "fr" the null-coded one is used. If neither exists, first
                    // throws NoSuchElementException.
                    val summary = selectedLanguage.studyPlanSummaries.find { plan ->
                        val selectedLanguageCode = currentState.targetLanguage.code
                        plan.languageCode == selectedLanguageCode
                    }
                    // Falls back to the summary that has no language code.
                    val drawable0 = summary ?: selectedLanguage.studyPlanSummaries.first { plan ->
                        plan.languageCode == null
                    }

                    // The chosen summary holds a string resource id, which is resolved to styled
                    // text through the view's resources.
                    view.getContext().resources.getText(drawable0.studyPlanSummary) ?: ""
                } ?: ""
                // A null state shows empty text instead of keeping the previous summary.
                view.text = resolved
                // The value is a string resource id, so TextView.setText(int) resolves it to the
                // title text.
                sentenceListContainer.setText(line)
            }
        }
    }

    companion object {
        // Static members
        private val sIncludes: ViewDataBinding.IncludedLayouts? = null

        private val sViewsWithIds = SparseIntArray()


        init {
            // These five views have no binding tag and are located by id into slots 3 to 7.
            sViewsWithIds.put(R.id.sentenceListContainer, 3)
            sViewsWithIds.put(R.id.sentence_list, 4)
            sViewsWithIds.put(R.id.summary_image, 5)
            sViewsWithIds.put(R.id.lottie_img, 6)
            sViewsWithIds.put(R.id.line, 7)
        }

    }
}
