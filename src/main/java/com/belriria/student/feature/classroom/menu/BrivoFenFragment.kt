/*
 * Builds a class's menu sheet from the menu view model's items. Each item becomes a row whose tap
 * is handed back to the view model, and the view model's actions are subscribed to under the
 * view's lifecycle.
 */
package com.belriria.student.feature.classroom.menu

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import brivofen.BrivoFenItem
import brivofen.BrivoFenViewModel
import brivofen.subscribeToActions
import com.belriria.student.R
import com.belriria.student.architecture.base.BaseBottomSheetDialogFragment
import extensions.observe

/** A class's menu (a bottom sheet): one row per entry; Leave opens the leave dialog. */
class BrivoFenFragment : BaseBottomSheetDialogFragment() {
    override lateinit var viewModel: BrivoFenViewModel

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        LinearLayout(inflater.context).apply {
            orientation = LinearLayout.VERTICAL
            // Rows are made once from the current value of menuItems; a later change shows only
            // when the view is created again.
            viewModel.menuItems.value.forEach { item ->
                val row = inflater.inflate(R.layout.item_brivofen, this, false) as ViewGroup
                row.addView(TextView(inflater.context).apply { setText(titleOf(item)) })
                row.setOnClickListener { viewModel.selectMenuItem(item) }
                addView(row)
            }
        }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewLifecycleOwner.observe { subscribeToActions() }
    }

    /**
     * Every BrivoFenItem needs a title here, because this when expression lists them all; Leave is
     * the only one.
     */
    private fun titleOf(item: BrivoFenItem): Int = when (item) {
        BrivoFenItem.Leave -> R.string.classroom_menu_leave
    }
}
