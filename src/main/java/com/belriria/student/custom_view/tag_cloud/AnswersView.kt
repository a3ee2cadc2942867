package com.belriria.student.custom_view.tag_cloud

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.recyclerview.widget.RecyclerView

/** The answers an exercise offers, as tappable tags; a disabled view (the answer evaluated) takes no taps. */
class AnswersView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : RecyclerView(context, attrs) {
    override fun onInterceptTouchEvent(event: MotionEvent): Boolean = !isEnabled || super.onInterceptTouchEvent(event)
}
