package com.belriria.student.feature.dashboard.learning.exercise.image_descriptor

import android.os.Bundle
import android.view.View
import app.imagedescriptor.ImageDescriptorViewModel
import com.belriria.student.model.learning.exercise.ImageDescriptorExercise
import viewlifecycle.repeatOnViewLifecycle

/** The picture exercises (what is on the picture, and its translate kind): the instructions over the picture. */
class WhatIsOnThePictureFragment : ImageDescriptorFragment() {

    override lateinit var viewModel: ImageDescriptorViewModel<out ImageDescriptorExercise>

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        repeatOnViewLifecycle { viewModel.title.collect { getBinding().title.text = it } }
    }
}
