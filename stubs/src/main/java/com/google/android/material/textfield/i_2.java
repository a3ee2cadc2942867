/*
 * Stands in for a library internal with no public form: material's DropdownMenuEndIconDelegate (package
 * private, renamed i_2 in the app's binary), of which the app's merged touch listener (TouchActionListener)
 * calls the drop-down field's touch lambda w. Only that member: a lifted finger opens the drop-down.
 */
package com.google.android.material.textfield;

import android.view.MotionEvent;
import android.widget.AutoCompleteTextView;

public final class i_2 {
    private final AutoCompleteTextView field;

    public i_2(AutoCompleteTextView field) {
        this.field = field;
    }

    /** The field's touch listener: on ACTION_UP the drop-down shows. */
    public static void w(i_2 delegate, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            delegate.field.showDropDown();
        }
    }
}
