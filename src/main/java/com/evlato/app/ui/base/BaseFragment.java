package com.evlato.app.ui.base;

import android.support.v4.app.Fragment;

/**
 * Base of the app's fragments.
 */
public class BaseFragment extends Fragment {

    protected final String TAG = getClass().getSimpleName();
}
