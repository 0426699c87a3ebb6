/*
 * Base for the app's activities. onCreate points _context at the activity itself, and showProgress
 * and closeProgress show and dismiss a spinning progress dialog. onDestroy closes any open dialog
 * before teardown, and handleMessage returns false to mean the message was not handled.
 */
package com.galvedex.btbattery.Base;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.kaopiz.kprogresshud.KProgressHUD;

public abstract class BaseActivity extends AppCompatActivity  implements Handler.Callback, View.OnClickListener {
    public Context _context = null;
    private KProgressHUD progressBar = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        _context = this;
    }

    @Override
    protected void onDestroy() {
        closeProgress();
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {

    }

    /**
     * Each call creates a new dialog and overwrites progressBar, so closeProgress can then reach
     * only the latest one.
     */
    public void showProgress(String title){
        progressBar = KProgressHUD.create(this)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel(title);
        progressBar.setCancellable(true);
        progressBar.show();
    }

    public void closeProgress(){
        // The null check lets closeProgress run when nothing is showing, as it does from
        // onDestroy.
        if (progressBar == null) return;
        progressBar.dismiss();
        progressBar = null;
    }


    @Override
    public boolean handleMessage(Message msg) {
        return false;
    }
}
