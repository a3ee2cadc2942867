/*
 * Stands in for generated code: the data-binding compiler's BR class, the ids of the binding variables.
 * _all (0) is the id of a whole-value change; the others are the ids the bindings' setters notify.
 */
package com.belriria.student;

public class BR {
    public static final int _all = 0;
    public static final int appearance = 1;
    public static final int meta = 14;
    public static final int studyPlanState = 17;
    public static final int stepNumber = 18;
    public static final int description = 19;
    public static final int enabled = 23;
    public static final int loading = 24;
    public static final int text = 26;
    public static final int lessonIntroArgs = 28;
    public static final int iconModel = 29;
    public static final int item = 33;
    public static final int clickAction = 36;
    public static final int onTextClicked = 42;
    public static final int enabledState = 46;
    public static final int product = 47;
    public static final int sharedViewModel = 49;
    public static final int style = 55;
    public static final int status = 63;
    public static final int viewModel = 66;
}
