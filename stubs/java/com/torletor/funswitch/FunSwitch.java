// Stand-in for the FunSwitch widget: an on/off switch (isChecked/setChecked).
package com.torletor.funswitch;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.SwitchCompat;

public class FunSwitch extends SwitchCompat {
    public FunSwitch(Context context) {
        super(context);
    }

    public FunSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
