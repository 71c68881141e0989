/*
 * Stores the package named in each received broadcast's data URI in a static field and sets
 * AppUtils.adShown back to false.
 */
package com.belrozo.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.belrozo.app.CommonClasses.AppUtils;

public class InstallBroadcast extends BroadcastReceiver {

	public static String installedPackage;

	@Override
	public void onReceive(Context context, Intent intent) {
		// For a package: URI, the scheme-specific part is the package name.
		installedPackage = intent.getData().getEncodedSchemeSpecificPart();
		if (AppUtils.adShown)
			AppUtils.adShown = false;
	}

}
