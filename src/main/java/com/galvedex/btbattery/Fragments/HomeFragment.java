/*
 * Main battery dashboard. After frm_home is inflated, it looks up its views and hides the voltage,
 * used-capacity, time and temperature blocks that the activity's settings turn off, then fills
 * every field from Commons through setValue. setValue works out the remaining time, converts to
 * Fahrenheit when the activity's unit setting is false, and picks the state label and time title
 * from the sign of Commons.current. It needs activity, which onAttach sets, and initLayout must
 * run before any setValue call.
 */
package com.galvedex.btbattery.Fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.akexorcist.roundcornerprogressbar.RoundCornerProgressBar;
import com.galvedex.btbattery.Base.BaseFragment;
import com.galvedex.btbattery.Commons.Commons;
import com.galvedex.btbattery.Commons.Constants;
import com.galvedex.btbattery.Main.MainActivity;
import com.galvedex.btbattery.R;
import com.galvedex.btbattery.Utils.AlarmHelper;

@SuppressLint("ValidFragment")
public class HomeFragment extends BaseFragment {

    private float fcc;

    private TextView socText;
    private TextView voltageValueText, currentStateValue, currentVauleText;
    private TextView timeChargingStateTitle, txtUseCap;
    private TextView timeTextHour;
    private TextView timeTextMin;

    private TextView timeSymbolHour;
    private TextView timeSymbolMin;

    /**
     * true means Celsius; it is read again from the activity on every setValue.
     */
    boolean tempUnit = true;
    private TextView tempTextUnit;
    private TextView tempTextValue;
    private RoundCornerProgressBar socProgressBar;

    private LinearLayout layoutSoc;
    private LinearLayout layoutVoltage;
    private LinearLayout layoutUCAP;
    private LinearLayout layoutTime;
    private LinearLayout layoutTemp;

    MainActivity activity;

    private AlarmHelper myAlarm;

    public HomeFragment()
    {

    }

    @SuppressLint("ValidFragment")
    public HomeFragment(MainActivity activity)
    {
        super();
        this.activity = activity;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Takes the host from requireActivity, so the field holds it even after recreation through
        // the empty constructor.
        activity = (MainActivity) requireActivity();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frm_home, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initLayout(view);
        setValue();
        myAlarm = new AlarmHelper(activity);
    }

    @Override
    public void onResume() {
        super.onResume();
        Commons.currentFragment = Constants.HOME_FRAGMENT;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Commons.currentFragment = 0;
    }


    private	void	initLayout(View view) {
        socProgressBar = view.findViewById(R.id.progressSoc);
        // A maximum of 100 lets Commons.socFloat go straight in as the progress on a 0 to 100
        // scale.
        socProgressBar.setMax(100);
        socText = view.findViewById(R.id.txtSoc);
        voltageValueText = view.findViewById(R.id.txtVoltage);
        currentStateValue = view.findViewById(R.id.txtCurrentState);
        currentVauleText = view.findViewById(R.id.txtCurrentValue);
        txtUseCap = view.findViewById(R.id.txtUseCap);

        timeChargingStateTitle = view.findViewById(R.id.time_charging_state_title);
        timeTextHour = view.findViewById(R.id.txtTimeHour);
        timeTextMin = view.findViewById(R.id.txtTimeMin);

        timeSymbolHour = view.findViewById(R.id.txtTimeHourSymbol);
        timeSymbolMin = view.findViewById(R.id.txtTimeMinSymbol);

        tempTextUnit = view.findViewById(R.id.txtTempUnit);
        tempTextValue = view.findViewById(R.id.txtTempValue);

        layoutSoc = view.findViewById(R.id.layoutSoc);
        layoutVoltage = view.findViewById(R.id.layoutVoltage);
        layoutUCAP = view.findViewById(R.id.layoutUCAP);
        layoutTime = view.findViewById(R.id.layoutTime);
        layoutTemp = view.findViewById(R.id.layoutTemp);

        // The visibility settings are read only here, so a change made in LayoutFragment shows up
        // the next time this view is created.
        if (activity.getShowVoltage())
            layoutVoltage.setVisibility(View.VISIBLE);
        else
            layoutVoltage.setVisibility(View.GONE);

        if (activity.getShowUCAP())
            layoutUCAP.setVisibility(View.VISIBLE);
        else
            layoutUCAP.setVisibility(View.GONE);

        if (activity.getShowTime())
            layoutTime.setVisibility(View.VISIBLE);
        else
            layoutTime.setVisibility(View.GONE);

        if (activity.getShowTemp())
            layoutTemp.setVisibility(View.VISIBLE);
        else
            layoutTemp.setVisibility(View.GONE);
    }

    /**
     * Public so the host can refresh the display; it requires initLayout to have run.
     */
    public void setValue()
    {
        socText.setText(Commons.soc);
        socProgressBar.setProgress(Commons.socFloat);


        voltageValueText.setText(Commons.vo);
        currentVauleText.setText(Commons.cu);
        String usecapTxt = getString(R.string.used_capacity_format, Commons.usedCap);
        txtUseCap.setText(usecapTxt);


        // Above 999 the stored hours are not shown. While charging, the time is computed instead;
        // for example usedCap 50 and current 20 give (50 / 20) * 60 = 150, shown as 2 h 30 min.
        if (Commons.timeHour > 999){
            // A positive current also rules out dividing by zero.
            if(Commons.current > 0) {
                timeSymbolHour.setVisibility(View.VISIBLE);
                timeTextMin.setVisibility(View.VISIBLE);
                timeSymbolMin.setVisibility(View.VISIBLE);

                int totalTime = (int) ((Commons.usedCap / Commons.current) * 60);
                int hours = totalTime / 60;
                int minutes = totalTime % 60;
                timeTextHour.setText(String.valueOf(hours));
                timeTextMin.setText(String.valueOf(minutes));
            }else {
                // Only the infinity text stays; the minute field and both unit symbols are hidden.
                timeTextHour.setText(activity.getString(R.string.infinity));
                timeSymbolHour.setVisibility(View.GONE);
                timeTextMin.setVisibility(View.GONE);
                timeSymbolMin.setVisibility(View.GONE);
            }
        }else{
            // Restores the views that the infinity branch may have hidden on an earlier call,
            // since the same views are reused.
            timeSymbolHour.setVisibility(View.VISIBLE);
            timeTextMin.setVisibility(View.VISIBLE);
            timeSymbolMin.setVisibility(View.VISIBLE);

            timeTextHour.setText(String.valueOf(Commons.timeHour));
            timeTextMin.setText(String.valueOf(Commons.timeMin));
        }

        tempUnit = activity.getTempUnit();
        // Celsius is shown as stored; otherwise, for example, 21.3 becomes 70.34, then 703, then
        // 70.3 F.
        if(tempUnit) {
            tempTextValue.setText(String.valueOf(Commons.temp));
            tempTextUnit.setText("C");
        }else{
            // Fahrenheit, truncated to one decimal place
            tempTextValue.setText(String.valueOf((int)((Commons.temp * 1.8 + 32) * 10.0) / 10.0));
            tempTextUnit.setText("F");
        }



        // Battery State
        if(Commons.current < 10){

        }
        // A negative current means discharging and zero means standby, both with the until-empty
        // title; a positive current means charging with the until-full title.
        if(Commons.current < 0){
            currentStateValue.setText(R.string.battery_state_discharging);
            timeChargingStateTitle.setText(R.string.time_charging_state_until_empty_title);
        }else if( Commons.current == 0){
            currentStateValue.setText(R.string.battery_state_standby);
            timeChargingStateTitle.setText(R.string.time_charging_state_until_empty_title);
        }else{
            currentStateValue.setText(R.string.battery_state_charging);
            timeChargingStateTitle.setText(R.string.time_charging_state_until_full_title);
        }
    }
}
