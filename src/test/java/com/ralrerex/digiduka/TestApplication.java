package com.ralrerex.digiduka;

import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.content.pm.Signature;

import com.ralrerex.digiduka.controller.ApplicationController;

/**
 * The host's stand-in for an installed, signed app: Robolectric installs the package unsigned,
 * while a device always has a signature, which the start reads before it sets its instance.
 */
public class TestApplication extends ApplicationController {

    @Override
    public void onCreate() {
        PackageInfo info = shadowOf(getPackageManager()).getInternalMutablePackageInfo(getPackageName());
        info.signatures = new Signature[]{new Signature(new byte[]{0x30, 0x0d, 0x06, 0x09, 0x2a})};
        super.onCreate();
    }
}
