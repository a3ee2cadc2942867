/*
 * Shows one page of the story intro. The stage from the navigation arguments picks the page's text
 * and is passed to the ElmeNiaView model in onCreate. ElmeNiaBinding holds the inflated root and
 * the continue button's data binding, and the button's click goes to the view model.
 * StageCollector and ActionsCollector are started within the view's lifecycle, each given the
 * fragment itself. The binding lives from onCreateView to onDestroyView.
 */
package com.belriria.student.feature.onboarding.story_intro

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.viewbinding.ViewBinding
import app.databinding.LoadingButtonBinding
import app.elmenia.ActionsCollector
import app.elmenia.ElmeNiaFragmentArgs
import app.elmenia.ElmeNiaView
import app.elmenia.StageCollector
import app.onboarding.OnboardingSharedViewModel
import auth.state.ButtonStyle
import com.belriria.student.R
import com.belriria.student.architecture.base.BaseFragment
import extensions.observe

/** The views of layout elme_nia: the page's text and its continue button. */
class ElmeNiaBinding(private val rootView: View, val loadingButton: LoadingButtonBinding) : ViewBinding {
    override fun getRoot(): View = rootView
}

/**
 * A page of the story intro (its stage is the nav argument): continue shows the next page, the last one
 * leads into the onboarding lesson or the placement test (through the onboarding's shared view model).
 */
class ElmeNiaFragment : BaseFragment() {

    /**
     * Must be set before onCreate, which calls setStage on it.
     */
    override lateinit var viewModel: ElmeNiaView
    lateinit var sharedViewModel: OnboardingSharedViewModel

    /**
     * Lazy, so the arguments are parsed once, on first use in onCreate; requireArguments throws if
     * the fragment was created without arguments.
     */
    val navArgs: ElmeNiaFragmentArgs by lazy { ElmeNiaFragmentArgs.fromBundle(requireArguments()) }

    private var currentBinding: ElmeNiaBinding? = null
    val binding: ElmeNiaBinding get() = currentBinding!!

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Set in onCreate rather than per view, so recreating the view does not set the stage
        // again.
        viewModel.setStage(navArgs.stage)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val root = inflater.inflate(R.layout.elme_nia, container, false)
        // Each !! fails fast if the layout lacks the button or the button is not a data-binding
        // layout.
        val button = DataBindingUtil.bind<LoadingButtonBinding>(root.findViewById(R.id.elme_nia_button)!!)!!
        currentBinding = ElmeNiaBinding(root, button)
        return root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        currentBinding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // getValue throws for a stage missing from STAGE_TEXTS; each of the six ElmeNiaStage
        // values has an entry.
        view.findViewById<android.widget.TextView>(R.id.elme_nia_text)!!.setText(STAGE_TEXTS.getValue(navArgs.stage))
        binding.loadingButton.lifecycleOwner = viewLifecycleOwner
        binding.loadingButton.setStyle(ButtonStyle.PRIMARY)
        // The button is enabled unconditionally; nothing in this class disables it.
        binding.loadingButton.setEnabled(true)
        binding.loadingButton.setClickAction { viewModel.onContinueButtonClicked() }
        observe { StageCollector(this@ElmeNiaFragment).collectStage() }
        observe { ActionsCollector(this@ElmeNiaFragment).collectActions() }
    }

    private companion object {
        /**
         * Maps each stage to its page text; a new stage needs an entry here, or onViewCreated
         * throws.
         */
        val STAGE_TEXTS = mapOf(
            ElmeNiaStage.FIRST to R.string.elme_nia_first,
            ElmeNiaStage.SECOND to R.string.elme_nia_second,
            ElmeNiaStage.THIRD to R.string.elme_nia_third,
            ElmeNiaStage.KIDS_LAST_PAGE to R.string.elme_nia_kids,
            ElmeNiaStage.ONBOARDING_LESSON to R.string.elme_nia_onboarding_lesson,
            ElmeNiaStage.PLACEMENT_TEST to R.string.elme_nia_placement_test,
        )
    }
}
