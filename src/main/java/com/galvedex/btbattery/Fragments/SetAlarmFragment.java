package com.galvedex.btbattery.Fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import com.galvedex.btbattery.Base.BaseFragment;
import com.galvedex.btbattery.Commons.Commons;
import com.galvedex.btbattery.Commons.Constants;
import com.galvedex.btbattery.Main.MainActivity;
import com.galvedex.btbattery.R;
import com.zcw.togglebutton.ToggleButton;

/**
 * The lint check is suppressed because of the extra constructor. On re-creation the system uses
 * the no-arg constructor, so onAttach sets the activity.
 */
@SuppressLint("ValidFragment")
public class SetAlarmFragment extends BaseFragment {

	MainActivity activity;
	private ToggleButton toggleAlarm1;
	private ToggleButton toggleAudio1;
	private EditText etSoc1;
	private ToggleButton toggleAlarm2;
	private ToggleButton toggleAudio2;
	private EditText etSoc2;

	public SetAlarmFragment() {

	}

	public SetAlarmFragment(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);

		// This overwrites any activity passed to the constructor. It throws ClassCastException if
		// the host is not a MainActivity.
		activity = (MainActivity) requireActivity();
	}

	/**
	 * 
	 * This happens when create the fragment view first time We initiate the
	 * default value
	 */
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

		View mainView = inflater.inflate(R.layout.frm_set_alarm, container, false /* attachToRoot */);

		initLayout(mainView);

		initEvents();

		return mainView;

	}

	/**
	 * Initiate the widget for the fragment
	 * 
	 * @param view
	 */
	private void initLayout(View view) {
		toggleAlarm1 = view.findViewById(R.id.toggleAlarm1);
		// Widgets are filled from the Commons values each time the view is created, so they show
		// the last saved settings.
		if (Commons.alarm1) {
			toggleAlarm1.setToggleOn();
		} else {
			toggleAlarm1.setToggleOff();
		}
		etSoc1 = view.findViewById(R.id.etSOC1);
		etSoc1.setText(String.valueOf(Commons.alarmSOC1));
		toggleAudio1 = view.findViewById(R.id.toggleAudio1);
		if (Commons.audio1) {
			toggleAudio1.setToggleOn();
		} else {
			toggleAudio1.setToggleOff();
		}
		toggleAlarm2 = view.findViewById(R.id.toggleAlarm2);
		if (Commons.alarm2) {
			toggleAlarm2.setToggleOn();
		} else {
			toggleAlarm2.setToggleOff();
		}
		etSoc2 = view.findViewById(R.id.etSOC2);
		etSoc2.setText(String.valueOf(Commons.alarmSOC2));
		toggleAudio2 = view.findViewById(R.id.toggleAudio2);
		if (Commons.audio2) {
			toggleAudio2.setToggleOn();
		} else {
			toggleAudio2.setToggleOff();
		}

	}

	/**
	 * Create the events which will be use in this fragment
	 */
	private void initEvents() {

		// Toggling writes straight into Commons with no separate save step.
		toggleAlarm1.setOnToggleChanged(on -> {
			if (on) {
				Toast.makeText(activity, R.string.alarms_fragment_alarm1_on, Toast.LENGTH_SHORT).show();
			} else {
				// The shown flag is cleared when the alarm is switched off, so it does not stay
				// set after a later switch back on.
				Commons.notification1Shown = false;
			}
			Commons.alarm1 = on;
		});

		// The SOC value is committed only when the field loses focus. It accepts 0 to 99 after
		// trimming, so " 42 " gives 42, while "100", "-1" or "" show a toast. A rejected value
		// keeps the previous Commons value, but the typed text stays in the field.
		etSoc1.setOnFocusChangeListener((v, hasFocus) -> {
			if (!hasFocus) {
				int soc;
				try {
					soc = Integer.parseInt(etSoc1.getText().toString().trim());
				} catch (NumberFormatException e) {
					// Empty or non-numeric input is treated as out of range
					soc = -1;
				}
				if (soc >= 0 && soc <= 99) {
					Commons.alarmSOC1 = soc;
				} else {
					Toast.makeText(activity, R.string.alarms_fragment_alarm_range_wrong, Toast.LENGTH_SHORT).show();
				}

			}

		});

		toggleAudio1.setOnToggleChanged(on -> {
			Commons.audio1 = on;
		});

		toggleAlarm2.setOnToggleChanged(on -> {
			if (on) {
				Toast.makeText(activity, R.string.alarms_fragment_alarm2_on, Toast.LENGTH_SHORT).show();
			} else {
				Commons.notification2Shown = false;
			}
			Commons.alarm2 = on;
		});

		etSoc2.setOnFocusChangeListener((v, hasFocus) -> {
			if (!hasFocus) {
				int soc;
				try {
					soc = Integer.parseInt(etSoc2.getText().toString().trim());
				} catch (NumberFormatException e) {
					// Empty or non-numeric input is treated as out of range
					soc = -1;
				}
				if (soc >= 0 && soc <= 99) {
					Commons.alarmSOC2 = soc;
				} else {
					Toast.makeText(activity, R.string.alarms_fragment_alarm_range_wrong, Toast.LENGTH_SHORT).show();
				}

			}

		});

		toggleAudio2.setOnToggleChanged(on -> {
			Commons.audio2 = on;
		});

	}

	/**
	 * This occurs when we run the fragment
	 */
	@Override
	public void onResume() {
		super.onResume();
		// This is SET_ALARM_FRAGMENT while this fragment is resumed. It goes back to 0 only in
		// onDestroy, not in onPause.
		Commons.currentFragment = Constants.SET_ALARM_FRAGMENT;
	}

	/**
	 * This will occur when we quit the fragment
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		Commons.currentFragment = 0;
	}
}
