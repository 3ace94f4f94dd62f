/*
 * Adds the fragment into the container view with id containerId and commits, which applies the
 * transaction asynchronously.
 */
package com.evlato.util;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

/**
 * Fragment 工具
 */
public class FragmentUtil {

    public static void addFragment(FragmentManager fragmentManager, Fragment fragment, int containerId) {
        fragmentManager.beginTransaction().add(containerId, fragment).commit();
    }
}
