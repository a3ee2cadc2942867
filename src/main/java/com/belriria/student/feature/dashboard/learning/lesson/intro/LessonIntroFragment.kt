/*
 * Shows the lesson title with a start button that leaves for the chat, the flash-card pager or the
 * exercise screen, chosen by the lesson's type and expressions. The intro dialog is looked up on a
 * fresh view, or after a restore in which it was still open. It is skipped when the user has no
 * target language, when the mapper has no intro, or when the setting keyed by that intro is
 * already true. introShowing is saved in the instance state so a recreated screen knows whether to
 * look again.
 */
package com.belriria.student.feature.dashboard.learning.lesson.intro

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import app.lesson.coroutines.LessonSharedViewModel
import com.belriria.student.R
import com.belriria.student.architecture.base.BaseFragment
import com.belriria.student.feature.dashboard.learning.chatbot.ChatbotFragmentArgs
import com.belriria.student.feature.dashboard.learning.flash_card.FlashCardsPagerFragment
import com.belriria.student.feature.dashboard.learning.lesson.LessonActivity
import com.belriria.student.model.core.LessonType
import lessonflow.LessonIntroFragmentArgs
import android.app.AlertDialog
import androidx.databinding.DataBindingUtil
import app.databinding.LessonIntroBindingBase
import com.belriria.student.model.learning.lesson.LessonIntroArgs
import extensions.observe
import intro.LessonIntroMapper
import kotlinx.coroutines.flow.first
import user.repository.UserRepository
import usersettings.UserSettingsRepository

/**
 * The loaded lesson's title and its start button, which starts the first exercise; the first lesson of a kind
 * shows that kind's intro over it once (LessonIntroBinding).
 */
class LessonIntroFragment : BaseFragment() {
    override lateinit var viewModel: LessonSharedViewModel
    lateinit var userRepository: UserRepository
    lateinit var userSettingsRepository: UserSettingsRepository

    private val args by navArgs<LessonIntroFragmentArgs>()
    private var introDialog: AlertDialog? = null
    private var introShowing = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_lesson_intro, container, false).apply {
            requireViewById<TextView>(R.id.lesson_intro_title).text = args.lesson.title
            requireViewById<View>(R.id.lesson_intro_start).setOnClickListener {
                // The lesson's screen replaces the loading and intro screens: a chat lesson's chat, a lesson's
                // flash cards of its expressions, or the exercise screen, which then plays the first exercise.
                val options = (requireActivity() as LessonActivity).firstNavOptions
                val lesson = args.lesson
                // Both chat types are checked first, so a chat lesson goes to the chat even when
                // it also has expressions.
                if (lesson.type == LessonType.CHAT_BOT || lesson.type == LessonType.AI_CHAT_BOT) {
                    findNavController().navigate(R.id.chatbotFragment, ChatbotFragmentArgs(lesson.id).toBundle(), options)
                } else if (lesson.expressions.isNotEmpty()) {
                    // newInstance is used only to build the arguments, so the keys match those the
                    // pager reads; the fragment it creates is discarded.
                    findNavController().navigate(R.id.flashCardsPagerFragment, FlashCardsPagerFragment.newInstance(lesson.expressions).arguments, options)
                } else {
                    // The exercise screen becomes the destination before the next exercise is
                    // requested.
                    findNavController().navigate(R.id.lesson_first_destination, null, options)
                    viewModel.startNextExercise()
                }
            }
        }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A fresh start (no saved state) always looks for the intro; after e.g. a rotation with
        // the dialog closed, nothing is shown again.
        if (savedInstanceState != null && !savedInstanceState.getBoolean(KEY_INTRO_SHOWING, false)) return
        observe {
            val language = userRepository.getCurrentUser().targetLanguage ?: return@observe
            val introArgs = LessonIntroArgs(args.lesson.type, language, hasVideo = false)
            // Null means this lesson type and language have no intro.
            val intro = LessonIntroMapper.map(introArgs) ?: return@observe
            // The setting keyed by the intro records whether it was already seen; false is assumed
            // when unset.
            if (userSettingsRepository.getBoolean(intro, false).first()) return@observe
            // Inflated with no parent because it becomes the dialog's content view.
            val binding = DataBindingUtil.inflate<LessonIntroBindingBase>(layoutInflater, R.layout.lesson_intro, null, false)
            binding.setLessonIntroArgs(introArgs)
            binding.executePendingBindings()
            val dialog = AlertDialog.Builder(requireContext()).setView(binding.root).show()
            introDialog = dialog
            introShowing = true
            // Seen once: the player keeps it so for the user (UpdateLessonIntroFinishedCoroutine).
            binding.button.setOnClickListener {
                viewModel.onLessonIntroFinished(intro)
                // Cleared before dismissing, so a later save records the dialog as closed.
                introShowing = false
                dialog.dismiss()
            }
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Read back in onViewCreated to decide whether a restored screen looks for the intro
        // again.
        outState.putBoolean(KEY_INTRO_SHOWING, introShowing)
    }

    override fun onDestroyView() {
        // Leaving for the lesson's screen keeps the intro over it; a rotated or finished player takes it down.
        if (requireActivity().isChangingConfigurations || requireActivity().isFinishing) introDialog?.dismiss()
        // Cleared in every case, so the fragment keeps no reference to the dialog once its view is
        // gone.
        introDialog = null
        super.onDestroyView()
    }

    private companion object {
        const val KEY_INTRO_SHOWING = "lesson_intro_showing"
    }
}
