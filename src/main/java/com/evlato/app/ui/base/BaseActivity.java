package com.evlato.app.ui.base;

import android.app.Activity;

/**
 * Base of the plain screens.
 */
public class BaseActivity extends Activity {

    protected final String TAG = getClass().getSimpleName();
}
