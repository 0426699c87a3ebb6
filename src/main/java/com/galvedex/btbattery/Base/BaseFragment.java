/*
 * Base for the app's fragments, with a public _context field and a do-nothing onClick.
 */
package com.galvedex.btbattery.Base;

import android.support.v4.app.Fragment;
import android.view.View;

public abstract class BaseFragment extends Fragment implements View.OnClickListener {
    public BaseActivity _context = null;

    @Override
    public void onClick(View view) {

    }
}
