package com.evlato.app.ui.base;

import android.support.v7.app.AppCompatActivity;

/**
 * Base of the screens that host support fragments.
 */
public class BaseAppCompatActivity extends AppCompatActivity {

    protected final String TAG = getClass().getSimpleName();
}
