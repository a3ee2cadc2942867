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
import com.belriria.student.feature.dashboard.learning.lesson.LessonActivity
import lessonflow.LessonIntroFragmentArgs

/** The loaded lesson's title and its start button, which starts the first exercise. */
class LessonIntroFragment : BaseFragment() {
    override lateinit var viewModel: LessonSharedViewModel

    private val args by navArgs<LessonIntroFragmentArgs>()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_lesson_intro, container, false).apply {
            requireViewById<TextView>(R.id.lesson_intro_title).text = args.lesson.title
            requireViewById<View>(R.id.lesson_intro_start).setOnClickListener {
                // The exercise screen replaces the loading and intro screens, then plays the first exercise.
                findNavController().navigate(R.id.lesson_first_destination, null, (requireActivity() as LessonActivity).firstNavOptions)
                viewModel.startNextExercise()
            }
        }
}
