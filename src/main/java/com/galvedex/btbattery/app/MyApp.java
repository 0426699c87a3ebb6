/*
 * Holds process-wide app state in static fields: the Application instance, one BleManager created
 * at class load, and the bound BluetoothLeService. Two ServiceConnection objects can receive the
 * binder, and both store the service in mBluetoothLeService. Only iBleServiceBindObserver also
 * fills iBleService, and only mServiceConnection calls initialize.
 */
package com.galvedex.btbattery.app;

import android.app.Application;
import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

import com.galvedex.btbattery.Services.BleManager;
import com.galvedex.btbattery.Services.BluetoothLeService;

public class MyApp extends Application {
    private static final String LOG_TAG = "MyApp";

    private static MyApp instance;

    static BluetoothLeService        iBleService;

    /**
     * Sets instance during construction so the static getters work before onCreate runs; onCreate
     * assigns it again.
     */
    public MyApp()
    {
        instance = this;
    }

    private static BleManager   iBleManager = new BleManager();

    /**
     * Returned by getmBluetoothLeService. It stays null until a connection delivers the service
     * and becomes null again after mServiceConnection sees a disconnect.
     */
    private static BluetoothLeService mBluetoothLeService;

    public static BluetoothLeService getmBluetoothLeService() {
        return mBluetoothLeService;
    }

    public static void setmBluetoothLeService(BluetoothLeService service) {
        mBluetoothLeService = service;
    }

    public static MyApp getApplication()
    {
        return instance;
    }
    public static MyApp getInstance()
    {
        return instance;
    }

    public static BleManager getBleManager()
    {
        return iBleManager;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public static final ServiceConnection iBleServiceBindObserver = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className,
                                       IBinder service)
        {
            Log.d(LOG_TAG, "Service is connected");
            // The cast holds only for a same-process bind to BluetoothLeService.
            iBleService = ((BluetoothLeService.LocalBinder)service).getService();
            // The service takes its writer from mBluetoothLeService once services are discovered.
            setmBluetoothLeService(iBleService);
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            Log.d(LOG_TAG, "Service was disconnected");

            // Only iBleService is cleared here; mBluetoothLeService keeps its previous reference.
            iBleService = null;
        }
    };

    public static final ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            // Any exception from the cast or initialize is only printed. If the cast succeeded,
            // mBluetoothLeService stays set even when initialize fails.
            try {
                mBluetoothLeService = ((BluetoothLeService.LocalBinder) iBinder).getService();
                mBluetoothLeService.initialize();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            mBluetoothLeService = null;
        }
    };
}
