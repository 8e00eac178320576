/*
 * Enables or disables an app component through PackageManager, keeping the app's process running.
 * Any exception is printed and swallowed, so callers get no sign of failure and cannot tell
 * whether the state changed.
 */
package com.vellara;

import android.content.ComponentName;
import android.content.pm.PackageManager;

public class LaunchUtil {
    private PackageManager mPm;

    public LaunchUtil(PackageManager pm) {
        mPm = pm;
    }

    public void enableComponent(ComponentName comp) {
        try {
            // DONT_KILL_APP stops the system from killing the app while the component state
            // changes.
            mPm.setComponentEnabledSetting(comp, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public void disableComponent(ComponentName comp) {
        try {
            mPm.setComponentEnabledSetting(comp, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
