/*
 * Settings screen with four toggles that choose which HomeFragment blocks appear: voltage, used
 * capacity, time and temperature. Each toggle starts from the activity's getShowX value and sends
 * every change straight back through setShowX, so the activity holds the settings and HomeFragment
 * reads them when it builds its view. The views are built in onCreateView, which relies on
 * onAttach having already set activity from the host.
 */
package com.galvedex.btbattery.Fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galvedex.btbattery.Base.BaseFragment;
import com.galvedex.btbattery.Commons.Commons;
import com.galvedex.btbattery.Commons.Constants;
import com.galvedex.btbattery.Main.MainActivity;
import com.galvedex.btbattery.R;
import com.zcw.togglebutton.ToggleButton;

@SuppressLint("ValidFragment")
public class LayoutFragment extends BaseFragment {

    ToggleButton toggleVoltage;
    ToggleButton toggleUCAP;
    ToggleButton toggleTime;
    ToggleButton toggleTemp;

    MainActivity activity;


    public LayoutFragment() {
    }

    @SuppressLint("ValidFragment")
    public LayoutFragment(MainActivity activity)
    {
        super();
        this.activity = activity;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The fragment lifecycle runs onAttach before onCreateView, so initLayout can rely on
        // activity being set.
        activity = (MainActivity) requireActivity();
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frm_layout, container, false);

        initLayout(view);

        return view;
    }


    private void initLayout(View view)
    {
        toggleVoltage = view.findViewById(R.id.toggleVoltage);
        // The starting state is set before the listener is attached, so this setup never reaches
        // setShowX.
        if (activity.getShowVoltage()) toggleVoltage.setToggleOn();
        else toggleVoltage.setToggleOff();
        toggleVoltage.setOnToggleChanged(new ToggleButton.OnToggleChanged() {
            @Override
            public void onToggle(boolean on) {
                // on is the toggle's new state, stored at once in the activity.
                activity.setShowVoltage(on);
            }
        });

        toggleUCAP = view.findViewById(R.id.toggleUCAP);
        if (activity.getShowUCAP()) toggleUCAP.setToggleOn();
        else toggleUCAP.setToggleOff();
        toggleUCAP.setOnToggleChanged(new ToggleButton.OnToggleChanged() {
            @Override
            public void onToggle(boolean on) {
                // Same pattern for the used-capacity block: the new state goes straight to the
                // activity.
                activity.setShowUCAP(on);
            }
        });

        toggleTime = view.findViewById(R.id.toggleTime);
        if (activity.getShowTime()) toggleTime.setToggleOn();
        else toggleTime.setToggleOff();
        toggleTime.setOnToggleChanged(new ToggleButton.OnToggleChanged() {
            @Override
            public void onToggle(boolean on) {
                activity.setShowTime(on);
            }
        });

        toggleTemp = view.findViewById(R.id.toggleTemp);
        if (activity.getShowTemp()) toggleTemp.setToggleOn();
        else toggleTemp.setToggleOff();
        toggleTemp.setOnToggleChanged(new ToggleButton.OnToggleChanged() {
            @Override
            public void onToggle(boolean on) {
                activity.setShowTemp(on);
            }
        });

    }

    @Override
    public void onResume() {
        super.onResume();

        // Marks this screen as visible each time it resumes.
        Commons.currentFragment = Constants.LAYOUT_FRAGMENT;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // 0 marks that no tracked screen is shown.
        Commons.currentFragment = 0;
    }
}
