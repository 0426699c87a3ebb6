/*
 * Shows the cycle count, DCAP and FCC strings from Commons, filled once when the view is created
 * and again on each setValue call. initLayout must run before setValue, because setValue writes
 * into the TextViews that initLayout looks up.
 */
package com.galvedex.btbattery.Fragments;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galvedex.btbattery.Base.BaseFragment;
import com.galvedex.btbattery.Commons.Commons;
import com.galvedex.btbattery.Commons.Constants;
import com.galvedex.btbattery.Main.MainActivity;
import com.galvedex.btbattery.R;

@SuppressLint("ValidFragment")
public class CapacityFragment extends BaseFragment {
    public LocalBroadcastManager lbm;

    private TextView txtCycle, txtDCAP, txtFCC;

    public CapacityFragment() {
    }

    public CapacityFragment(MainActivity activity)
    {
        super();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frm_capacity, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initLayout(view);
        // Gives an initial fill from whatever Commons holds at creation time.
        setValue();
    }

    private void initLayout(View view)
    {
        txtCycle = view.findViewById(R.id.txtCycle);
        txtDCAP = view.findViewById(R.id.txtDCAP);
        txtFCC = view.findViewById(R.id.txtFCC);
    }

    /**
     * Public so the host can push fresh readings; calling it before onViewCreated hits null
     * TextViews.
     */
    public void setValue()
    {
        txtCycle.setText(Commons.cycle);
        txtDCAP.setText(Commons.DCAP);
        txtFCC.setText(Commons.FCC);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Marks this screen as visible each time it returns to the foreground.
        Commons.currentFragment = Constants.CAPACITY_FRAGMENT;
    }

    @Override
    public	void	onDestroy() {
        // Resets the shared marker to 0, meaning no tracked screen.
        Commons.currentFragment = 0;

        super.onDestroy();
    }
}
