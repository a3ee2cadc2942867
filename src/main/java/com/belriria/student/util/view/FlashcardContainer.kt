package com.belriria.student.util.view

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

/** Holds an exercise's flash card (the pronunciation exercise's expression). */
class FlashcardContainer @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs)
