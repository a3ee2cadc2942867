/*
 * Inflates the static loading layout and nothing more; it has no view model, arguments or state.
 */
package com.belriria.student.feature.dashboard.learning.lesson.loading

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.belriria.student.R

/** The lesson player's first screen, while the lesson loads. */
class LoadingFragment : Fragment() {
    /**
     * Not attached to the container here; the fragment manager adds the view.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_lesson_loading, container, false)
}
