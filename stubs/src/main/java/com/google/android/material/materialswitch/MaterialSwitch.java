/*
 * Stand-in for com.google.android.material.materialswitch.MaterialSwitch (material 1.7+), which the served
 * material 1.4.0 lacks: a plain SwitchCompat under the name the code uses.
 */
package com.google.android.material.materialswitch;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.SwitchCompat;

public class MaterialSwitch extends SwitchCompat {
    public MaterialSwitch(Context context) {
        super(context);
    }

    public MaterialSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
