/*
 * Stand-in for me.didik.component.StickyNestedScrollView (the sticky-nestedscrollview library), which no served
 * package has: a NestedScrollView under the name the code uses. The real one keeps its children tagged "sticky"
 * at the top while the rest scrolls; this one scrolls them with the rest.
 */
package me.didik.component;

import android.content.Context;
import android.util.AttributeSet;

import androidx.core.widget.NestedScrollView;

public class StickyNestedScrollView extends NestedScrollView {
    public StickyNestedScrollView(Context context) {
        super(context);
    }

    public StickyNestedScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
