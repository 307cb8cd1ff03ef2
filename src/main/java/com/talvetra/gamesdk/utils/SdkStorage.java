package com.talvetra.gamesdk.utils;

import android.os.Environment;

/**
 * Where the SDK keeps its files on external storage.
 */
public class SdkStorage {
	public static final String baseDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/immomosdk";
}
