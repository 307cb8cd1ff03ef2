/*
 * STAND-IN for the Umeng update SDK's UmengUpdateAgent (no registry serves the SDK). The update
 * service is not rebuilt: the latest published version is the system property
 * umeng.latest.version (none set: no update). A check compares it with the app's versionName and
 * answers the update listener on the main thread; a download reports start, progress and end
 * through the download listener and leaves an empty placeholder file in the cache dir.
 */
package com.umeng.update;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.IOException;

public class UmengUpdateAgent {
	private static boolean autoPopup = true;
	private static UmengUpdateListener updateListener;
	private static UmengDownloadListener downloadListener;

	public static void setUpdateAutoPopup(boolean autoPopup) {
		UmengUpdateAgent.autoPopup = autoPopup;
	}

	public static void setUpdateListener(UmengUpdateListener listener) {
		updateListener = listener;
	}

	public static void setDownloadListener(UmengDownloadListener listener) {
		downloadListener = listener;
	}

	/** Checks for an update; the answer arrives on the main thread like a network answer. */
	public static void update(final Context context) {
		final UpdateResponse response = check(context);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (updateListener != null) {
					updateListener.onUpdateReturned(response != null ? 0 : 1, response);
				}
				if (autoPopup && response != null) {
					showUpdateDialog(context, response);
				}
			}
		});
	}

	/** Asks whether to update; OK downloads. */
	public static void showUpdateDialog(final Context context, final UpdateResponse response) {
		new AlertDialog.Builder(context)
		.setTitle("发现新版本")
		.setMessage("最新版本: " + response.version)
		.setNegativeButton("以后再说", null)
		.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				download(context, response);
			}
		}).show();
	}

	/** Downloads the latest version without asking, if there is one. */
	public static void forceUpdate(Context context) {
		UpdateResponse response = check(context);
		if (response != null) {
			download(context, response);
		}
	}

	private static UpdateResponse check(Context context) {
		String latest = System.getProperty("umeng.latest.version");
		String current;
		try {
			current = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (Exception e) {
			current = "";
		}
		return latest != null && compare(latest, current) > 0 ? new UpdateResponse(latest) : null;
	}

	/** Compares dotted versions part by part, numerically. */
	private static int compare(String a, String b) {
		String[] x = a.split("\\.");
		String[] y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int d = part(x, i) - part(y, i);
			if (d != 0) {
				return d;
			}
		}
		return 0;
	}

	private static int part(String[] parts, int i) {
		try {
			return i < parts.length ? Integer.parseInt(parts[i].trim()) : 0;
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private static void download(Context context, UpdateResponse response) {
		final UmengDownloadListener listener = downloadListener;
		if (listener == null) {
			return;
		}
		final File file = new File(context.getCacheDir(), context.getPackageName() + "_" + response.version + ".apk");
		Handler main = new Handler(Looper.getMainLooper());
		main.post(new Runnable() {
			@Override
			public void run() {
				listener.OnDownloadStart();
			}
		});
		for (int i = 1; i <= 4; i++) {
			final int progress = i * 25;
			main.post(new Runnable() {
				@Override
				public void run() {
					listener.OnDownloadUpdate(progress);
				}
			});
		}
		main.post(new Runnable() {
			@Override
			public void run() {
				boolean ok;
				try {
					ok = file.exists() || file.createNewFile();
				} catch (IOException e) {
					ok = false;
				}
				listener.OnDownloadEnd(ok ? 1 : 0, file.getPath());
			}
		});
	}
}
