/*
 * Stand-in for the togglebutton library's view, which no registry reachable here serves: a
 * framework switch with the members the app calls. A tap flips it and tells the listener.
 */
package com.zcw.togglebutton;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Switch;

public class ToggleButton extends Switch {

    public interface OnToggleChanged {
        void onToggle(boolean on);
    }

    public ToggleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setToggleOn() {
        setChecked(true);
    }

    public void setToggleOff() {
        setChecked(false);
    }

    public void setOnToggleChanged(OnToggleChanged listener) {
        setOnCheckedChangeListener((view, on) -> listener.onToggle(on));
    }
}
