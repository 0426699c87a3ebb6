/*
 * Shows the splash layout with a version label. After Constants.SPLASH_TIME it opens the main
 * screen if the Bluetooth manager reports a connection, or the device search screen otherwise,
 * then finishes itself.
 */
package com.galvedex.btbattery.Main;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.widget.TextView;

import com.galvedex.btbattery.Base.BaseActivity;
import com.galvedex.btbattery.Commons.Constants;
import com.galvedex.btbattery.R;
import com.galvedex.btbattery.app.MyApp;

import java.util.Locale;

public class SplashActivity extends BaseActivity {
    private final Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        TextView version = findViewById(R.id.app_version);
        // Formats to v.1.01(8) using the default locale.
        version.setText(String.format(Locale.getDefault(), "v.%s(%d)", "1.01", 8));
        // The connection is checked once, at creation, not when the delay ends.
        Class<?> next = MyApp.getBleManager().isConnected() ? MainActivity.class : DeviceSearchActivity.class;
        handler.postDelayed(() -> {
            startActivity(new Intent(this, next));
            finish();
        }, Constants.SPLASH_TIME);
    }

    @Override
    protected void onDestroy() {
        // Leaving during the wait cancels the start of the next screen.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
