/*
 * Runs the connected-device screen: a navigation drawer swaps fragments into frmContainer, and
 * EventBus events from the Bluetooth layer update the signal icon, the connection icon and the
 * battery views. onCreate registers for events, builds the layout and shows the home fragment;
 * onDestroy unregisters. On each characteristic update it refreshes the fragment that
 * Commons.currentFragment names. It posts a battery notification when the truncated level or the
 * state changes, and raises at most one low-battery alarm. The activity also holds the display
 * flags and the temperature unit, which it exposes through public getters.
 */
package com.galvedex.btbattery.Main;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.galvedex.btbattery.Base.BaseActivity;
import com.galvedex.btbattery.Commons.Commons;
import com.galvedex.btbattery.Commons.Constants;
import com.galvedex.btbattery.Fragments.AboutFragment;
import com.galvedex.btbattery.Fragments.CapacityFragment;
import com.galvedex.btbattery.Fragments.HomeFragment;
import com.galvedex.btbattery.Fragments.LayoutFragment;
import com.galvedex.btbattery.Fragments.SetAlarmFragment;
import com.galvedex.btbattery.R;
import com.galvedex.btbattery.Utils.Utils;
import com.galvedex.btbattery.app.MyApp;
import com.galvedex.btbattery.events.EventDeviceCharacteristicUpdated;
import com.galvedex.btbattery.events.EventDeviceConnected;
import com.galvedex.btbattery.events.EventDeviceDisconnected;
import com.galvedex.btbattery.events.EventDeviceRssiUpdated;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Main screen hosting the Home, Capacity, Layout, Set Alarm and About fragments,
 * plus the unit setting dialog.
 */

public class MainActivity extends BaseActivity implements NavigationView.OnNavigationItemSelectedListener {
    static final private String LOG_TAG = "MainActivity";

    TextView txvDeviceName;
    ImageView imvMenu;
    ImageView imvRssi;
    DrawerLayout drawContainer;
    NavigationView navMenu;
    View menu;

    HomeFragment mHomeFragment;
    CapacityFragment mCapacityFragment;
    LayoutFragment mLayoutFragment;
    AboutFragment mAboutFragment;
    SetAlarmFragment mSetAlarmFragment;

    ActionBarDrawerToggle drawerToggle;
    /**
     * Visibility flags for four readings. initData sets all of them to true on every creation, and
     * after that only the public setters change them.
     */
    boolean showVoltage, showUCAP, showTime, showTemp;
    boolean run;
    /**
     * true means Celsius and false means Fahrenheit, as the unit dialog maps its radio buttons. It
     * starts as Celsius, and only that dialog's OK button changes it.
     */
    boolean tempUnit = true;
    ImageView imvConnectState;

    private static MainActivity instance;

    /**
     * Maps RSSI in dBm to one of five antenna icons in 7 dB bands, with the upper end of each
     * lower band inclusive: -65 and -70 both show antenna2, -79 shows antenna4, and -90 falls to
     * antenna5. Every int matches exactly one branch.
     */
    private void doUpdateRssiLevel(int rssi) {
        if (rssi > -65) {
            imvRssi.setImageResource(R.drawable.antenna1);
        } else if (rssi <= -65 && rssi > -72) {
            imvRssi.setImageResource(R.drawable.antenna2);
        } else if (rssi <= -72 && rssi > -79) {
            imvRssi.setImageResource(R.drawable.antenna3);
        } else if (rssi <= -79 && rssi > -86) {
            imvRssi.setImageResource(R.drawable.antenna4);
        } else if (rssi <= -86) {
            imvRssi.setImageResource(R.drawable.antenna5);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // While registered, the @Subscribe methods below receive Bluetooth events; the matching
        // unregister is in onDestroy.
        EventBus.getDefault().register(this);

        instance = this;

        loadLayout();

        initData();
    }

    private void initData() {
        showVoltage = true;
        showUCAP = true;
        showTemp = true;
        showTime = true;
    }

    public boolean getShowVoltage() {
        return showVoltage;
    }

    public void setShowVoltage(boolean show) {
        showVoltage = show;
    }

    public boolean getShowUCAP() {
        return showUCAP;
    }

    public void setShowUCAP(boolean show) {
        showUCAP = show;
    }

    public boolean getShowTime() {
        return showTime;
    }

    public void setShowTime(boolean show) {
        showTime = show;
    }

    public boolean getShowTemp() {
        return showTemp;
    }

    public void setShowTemp(boolean show) {
        showTemp = show;
    }

    /*****
     * Function init layout
     */
    private void loadLayout() {
        drawContainer = findViewById(R.id.drawContainer);
        navMenu = findViewById(R.id.navMenu);
        drawContainer.addDrawerListener(drawerToggle);
        navMenu.setNavigationItemSelectedListener(this);
        menu = navMenu.getHeaderView(0);

        txvDeviceName = findViewById(R.id.txvDeviceName);

        imvMenu = findViewById(R.id.imvMenu);
        // Clicks go to this activity's onClick, which opens the drawer from the start edge.
        imvMenu.setOnClickListener(this);

        imvRssi = findViewById(R.id.imvRssi);
        imvConnectState = findViewById(R.id.imvConnectState);
        // Starts as disconnected; the connect, disconnect and characteristic events switch the
        // icon afterward.
        imvConnectState.setImageResource(R.drawable.disconnected);
        String name = MyApp.getBleManager().getConnectedDeviceName();
        // With no connected name, the text view keeps its layout default.
        if (name != null) {
            txvDeviceName.setText(name);
        }

        showHomeFragment();
    }

    /*****
     * Function show HomeFragment
     */
    public void showHomeFragment() {
        // Builds a new HomeFragment on every call and replaces whatever is in frmContainer, so
        // mHomeFragment always points to the newest instance, which onCharacteristicUpdated
        // refreshes.
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        mHomeFragment = new HomeFragment(this);
        fragmentTransaction.replace(R.id.frmContainer, mHomeFragment);
        fragmentTransaction.commit();
    }

    /*****
     * Function show LayoutFragment
     */
    private void showLayoutFragment() {
        // Same replace pattern as showHomeFragment; each field keeps only the latest instance this
        // activity created.
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        mLayoutFragment = new LayoutFragment(this);
        fragmentTransaction.replace(R.id.frmContainer, mLayoutFragment);
        fragmentTransaction.commit();
    }

    /*****
     * Function show CapacityFragment
     */
    private void showCapacityFragment() {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        mCapacityFragment = new CapacityFragment(this);
        fragmentTransaction.replace(R.id.frmContainer, mCapacityFragment);
        fragmentTransaction.commit();
    }

    /*****
     * Function show SetAlarmFragment
     */
    private void showSetAlarmFragment() {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        mSetAlarmFragment = new SetAlarmFragment(this);
        fragmentTransaction.replace(R.id.frmContainer, mSetAlarmFragment);
        fragmentTransaction.commit();
    }

    /*****
     * Function show AboutFragment
     */
    private void showAboutFragment() {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        mAboutFragment = new AboutFragment(this);
        fragmentTransaction.replace(R.id.frmContainer, mAboutFragment);
        fragmentTransaction.commit();
    }

    /**
     * Shows a centered, full-width, untitled dialog with a transparent background, whose radio
     * buttons preselect the current unit. Touching outside doesn't close it, Cancel leaves
     * tempUnit unchanged, and OK stores the checked choice.
     */
    private void showSetUnit() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_set_unit);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.transparent)));
        dialog.setCanceledOnTouchOutside(false);

        RadioGroup radioGroup = dialog.findViewById(R.id.radioGroup);
        RadioButton rbCelsius = dialog.findViewById(R.id.radioCelsius);
        RadioButton rbFahrenheit = dialog.findViewById(R.id.radioFahrenheit);

        if(tempUnit) {
            rbCelsius.setChecked(true);
        } else {
            rbFahrenheit.setChecked(true);
        }

        Window window = dialog.getWindow();
        window.setGravity(Gravity.CENTER);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        Button btnCancel = dialog.findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        Button btnOk = dialog.findViewById(R.id.btnOk);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If no button is checked the id is -1, which matches no case, so tempUnit keeps
                // its value.
                int id = radioGroup.getCheckedRadioButtonId();
                switch (id) {
                    case R.id.radioCelsius:
                        tempUnit = true;
                        break;
                    case R.id.radioFahrenheit:
                        tempUnit = false;
                        break;
                }
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    public boolean getTempUnit() {
        return tempUnit;
    }

    /*****
     * Closes the drawer and switches to the selected screen or dialog
     */
    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem menuItem) {
        // Every case closes the drawer first. The unit dialog and the About screen open 150 ms
        // later through a main-thread Handler, while the other screens are swapped at once.
        switch (menuItem.getItemId()) {
            case R.id.menuHome:
                drawContainer.closeDrawers();
                showHomeFragment();
                break;
            case R.id.menuCapacity:
                drawContainer.closeDrawers();
                showCapacityFragment();
                break;
            case R.id.menuLayout:
                drawContainer.closeDrawers();
                showLayoutFragment();
                break;
            case R.id.menuSetAlarm:
                drawContainer.closeDrawers();
                showSetAlarmFragment();
                break;
            case R.id.menuSetUnits:
                drawContainer.closeDrawers();
                new Handler().postDelayed(new Runnable(){

                    @Override
                    public void run() {
                        showSetUnit();
                    }
                }, 150L);
                break;
            case R.id.menuAbout:
                drawContainer.closeDrawers();
                new Handler().postDelayed(new Runnable(){

                    @Override
                    public void run() {
                        showAboutFragment();
                    }
                }, 150L);
                break;
        }
        // Returning false tells the NavigationView not to mark the tapped item as selected.
        return false;
    }

    /*****
     * Back button asks for confirmation before disconnecting
     */
    @Override
    public void onBackPressed() {
        // Back never closes the activity directly; it only opens the confirmation dialog.
        returnDeal();
    }

    private void returnDeal(){
        new AlertDialog.Builder(this)
                .setTitle("Disconnect Bluetooth")
                .setMessage("Leave the interface will disconnect bluetooth, confirm need to exit?")
                .setPositiveButton("Confirm", (dialog, which) -> {
                    // Confirm disconnects, starts device search and finishes this activity so it
                    // isn't left behind. Cancel has no listener and just dismisses the dialog.
                    MyApp.getBleManager().disconnect();
                    startActivity(new Intent(this, DeviceSearchActivity.class));
                    finish();
                }).setNegativeButton("Cancel", null).show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Balances the register call in onCreate so the bus stops delivering events to a destroyed
        // activity.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onClick(View view) {
        // Only the menu icon is handled; any other view id does nothing.
        switch (view.getId()) {
            case R.id.imvMenu:
                drawContainer.openDrawer(GravityCompat.START);
                break;
        }
    }

    /**
     * ThreadMode.MAIN delivers the event on the UI thread, which the view and fragment updates
     * here need.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCharacteristicUpdated(EventDeviceCharacteristicUpdated event) {
        Log.d(LOG_TAG, "onCharacteristicUpdated():");
        // Commons.currentFragment picks the fragment to refresh: the home or the capacity
        // fragment, and any other value refreshes neither.
        if (Commons.currentFragment == Constants.HOME_FRAGMENT) {
            mHomeFragment.setValue();
        }
        if (Commons.currentFragment == Constants.CAPACITY_FRAGMENT) {
            mCapacityFragment.setValue();
        }
        // Any characteristic update sets the icon to connected, regardless of whether the connect
        // event arrived.
        imvConnectState.setImageResource(R.drawable.connected);
        // The cast truncates the state of charge, so 47.9 becomes 47. The notification is reposted
        // only when this integer or the battery state differs from the last values posted: a
        // reading of 47.2 after 47.9 posts nothing.
        int batteryLevel = (int) Commons.socFloat;
        if (Commons.notified_battery_level != batteryLevel || Commons.notified_battery_state != Commons.batteryState) {
            int batteryStateResource = Utils.getBatteryState(Commons.batteryState);
            Commons.notified_battery_level = batteryLevel;
            Commons.notified_battery_state = Commons.batteryState;
            Utils.showBatteryLevelNotification(this, getString(batteryStateResource), batteryLevel);
        }
        // Alarm 1 is tested first, and the else-if means one update raises at most one alarm. Each
        // shown-flag is set here and never cleared in this method. Example: with alarmSOC1 20 and
        // alarmSOC2 10, a reading of 8 raises alarm 1 first, and alarm 2 on the next update.
        if (Commons.socFloat < Commons.alarmSOC1 && !Commons.notification1Shown && Commons.alarm1) {
            // The title takes the alarm threshold, and the message takes the truncated current
            // level.
            String title = getString(R.string.notifications_low_battery_title_format, Commons.alarmSOC1);
            String description = getString(R.string.notifications_low_battery_msg_format, batteryLevel);
            Utils.showAlarmNotification(this, title, description, Commons.audio1);

            Commons.notification1Shown = true;
        } else if (Commons.socFloat < Commons.alarmSOC2 && !Commons.notification2Shown && Commons.alarm2) {
            String title = getString(R.string.notifications_low_battery_title_format, Commons.alarmSOC2);
            String description = getString(R.string.notifications_low_battery_msg_format, batteryLevel);
            Utils.showAlarmNotification(this, title, description, Commons.audio2);

            Commons.notification2Shown = true;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRssiUpdated(EventDeviceRssiUpdated event) {
        Log.d(LOG_TAG, "onRssiUpdated(): " + event.getLevel());
        doUpdateRssiLevel(event.getLevel());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDeviceConnected(EventDeviceConnected event) {
        Log.d(LOG_TAG, "onDeviceConnected(): " + event.getAddress());
        // Only the connection icon changes; the address is just logged.
        imvConnectState.setImageResource(R.drawable.connected);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDeviceDisconnected(EventDeviceDisconnected event) {
        Log.d(LOG_TAG, "onDeviceDisconnected(): " + event.getAddress());
        imvConnectState.setImageResource(R.drawable.disconnected);
    }
}
