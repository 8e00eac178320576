/*
 * Checks that LaunchUtil, given the application's PackageManager, turns the ScannerActivity
 * component off and on again, reading the setting back after each step. The disable comes first,
 * so the final enable is checked as a change from a known state rather than from the default.
 */
package com.vellara;

import static org.junit.Assert.assertEquals;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LaunchUtilTest {

    @Test
    public void disablesAndEnablesAComponent() {
        Context context = RuntimeEnvironment.getApplication();
        PackageManager pm = context.getPackageManager();
        ComponentName scanner = new ComponentName(context, "com.vellara.scan.ScannerActivity");
        LaunchUtil launchUtil = new LaunchUtil(pm);

        launchUtil.disableComponent(scanner);
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, pm.getComponentEnabledSetting(scanner));
        launchUtil.enableComponent(scanner);
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, pm.getComponentEnabledSetting(scanner));
    }
}
