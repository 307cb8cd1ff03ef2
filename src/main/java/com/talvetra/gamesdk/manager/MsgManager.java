/*
 * Shows SDK overlays from a singleton. It shows a welcome toast and a centered notice window,
 * using the last non-null context it was given. It also shows a 48dp logo on an activity's decor
 * view that opens the personal center when tapped. dropzone tracks that single logo, so
 * showDropzone removes any earlier one before adding another.
 */
package com.talvetra.gamesdk.manager;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.talvetra.gamesdk.activity.MResource;
import com.talvetra.gamesdk.api.MDKLaunch;
import com.talvetra.gamesdk.util.MDKLogoPlaceType;
import com.talvetra.gamesdk.widget.AnnouncementWindow;

/**
 * What the SDK shows over the game: the welcome toast, the server's notice, and the user-center
 * logo (the dropzone) that opens the personal center.
 */
public class MsgManager {
	private static MsgManager instance = null;
	private Context context;
	private View dropzone = null;

	public static synchronized MsgManager getDefaultMsgManager(Context context) {
		if (instance == null) {
			instance = new MsgManager();
		}
		// A null context keeps the earlier one, so later toasts and notices still have something
		// to show with.
		if (context != null) {
			instance.context = context;
		}
		return instance;
	}

	public void showMsg(String name) {
		Toast.makeText(context, "欢迎回来，" + name, Toast.LENGTH_SHORT).show();
	}

	public void showDialog(String content) {
		// An Activity context can use an ordinary application window. Any other context needs an
		// overlay type: TYPE_APPLICATION_OVERLAY from Android O on, TYPE_PHONE before it.
		int type = context instanceof Activity ? WindowManager.LayoutParams.TYPE_APPLICATION
				: Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE;
		WindowManager.LayoutParams params = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.WRAP_CONTENT, type, 0, PixelFormat.TRANSLUCENT);
		params.gravity = Gravity.CENTER;
		new AnnouncementWindow(context, content, params);
	}

	public void showDropzone(final Activity activity, MDKLogoPlaceType type) {
		hideDropzone(activity);
		ImageView logo = new ImageView(activity);
		logo.setImageResource(MResource.getIdByName(activity, "drawable", "mdk_ic_logo"));
		logo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.startActivity(new MDKLaunch().getPersionalCenterActivityIntet(activity));
			}
		});
		// Converts 48 dp to pixels; at density 3.0 that is 144 px for both width and height.
		int size = (int) (48 * activity.getResources().getDisplayMetrics().density);
		((ViewGroup) activity.getWindow().getDecorView()).addView(logo, new FrameLayout.LayoutParams(size, size, type.getGravity()));
		// Remembered so either hideDropzone can remove it later.
		dropzone = logo;
	}

	public void hideDropzone(Activity activity) {
		// Only the given activity's decor view is used here; the no-argument hideDropzone instead
		// removes the logo from its own parent.
		if (dropzone != null) {
			((ViewGroup) activity.getWindow().getDecorView()).removeView(dropzone);
			dropzone = null;
		}
	}

	/**
	 * Removes the logo from whatever window holds it; safe to call off the main thread.
	 */
	public void hideDropzone() {
		// The field is cleared at once on the calling thread, while the removal is posted to the
		// view's own thread, where view changes must happen.
		final View logo = dropzone;
		dropzone = null;
		if (logo != null) {
			logo.post(new Runnable() {
				@Override
				public void run() {
					// The logo may already be detached by the time the post runs, so the parent is
					// checked first.
					if (logo.getParent() != null) {
						((ViewGroup) logo.getParent()).removeView(logo);
					}
				}
			});
		}
	}
}
