package com.prireto.utils;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

/**
 * The storage permission check and the publisher name used in store links.
 */
public class Utility {

	/**
	 * The publisher account name that goes into "market://search?q=pub:".
	 */
	public static final String DEV_ACC_NAME = "Prireto Apps";

	public static final int MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE = 123;

	/**
	 * True when the app may write to external storage. Otherwise asks for that permission and
	 * returns false, so the caller does nothing until the user grants it.
	 */
	public static boolean checkPermission(Activity activity) {
		if (ContextCompat.checkSelfPermission(activity,
				Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
			return true;
		}
		ActivityCompat.requestPermissions(activity,
				new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
				MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE);
		return false;
	}
}
