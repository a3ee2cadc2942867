/*
 * Lays out a chooser step: the given rows scroll in the space above a fixed next button.
 */
package com.belriria.student.feature.dashboard

import android.content.Context
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ScrollView
import com.belriria.student.R

/** The choosers' screen: [rows] scrolling above the next button, which calls [onNext]. */
fun chooserView(context: Context, rows: LinearLayout, onNext: () -> Unit): View =
    LinearLayout(context).apply {
        orientation = LinearLayout.VERTICAL
        // A height of 0 with weight 1 gives the scroll view all the height the button leaves; -1
        // is a MATCH_PARENT width.
        addView(ScrollView(context).apply { addView(rows) }, LinearLayout.LayoutParams(-1, 0, 1f))
        addView(Button(context).apply {
            // A fixed id for the next button.
            id = R.id.chooser_next
            setText(R.string.chooser_next)
            setOnClickListener { onNext() }
        })
    }
