/*
 * Constructing one shows an announcement at once. It adds an AnnouncementView to the window
 * manager with the caller's layout parameters, fills in the text, requests focus, and wires the
 * button and the back key to remove the view again. The context is kept so the listeners can reach
 * the window manager later.
 */
package com.talvetra.gamesdk.widget;

import android.content.Context;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.talvetra.gamesdk.log.Log4Android;

public class AnnouncementWindow {

	private Context context;
	private Log4Android logger = new Log4Android("AnnouncementWindow");

	public AnnouncementWindow(Context context, String content, WindowManager.LayoutParams popupWindowLayoutParams){
		show(context, content, popupWindowLayoutParams);
	}

	private void show(Context context, String content, WindowManager.LayoutParams popupWindowLayoutParams){
		this.context = context;
		final WindowManager mWindowManager = (WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE);
		final AnnouncementView view = new AnnouncementView(context);

		view.setVisibility(View.VISIBLE);
		view.setLayoutParams(popupWindowLayoutParams);
		// The view is attached before its content and listeners are set, so every step below runs
		// on an already attached view.
		mWindowManager.addView(view, view.getLayoutParams());
		view.setContent(content);
		view.requestFocus();
		view.bindEvents();
		// The view stores this listener and its button fires it, so pressing the button removes
		// the announcement.
		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				WindowManager mWindowManager = (WindowManager) AnnouncementWindow.this.context.getSystemService(Context.WINDOW_SERVICE);
				mWindowManager.removeView(view);
			}
		});
		view.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return false;
			}
		});
		// Back removes the view; the false returned here does not matter, because the view reports
		// back as handled itself.
		view.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					logger.i("返回键------");
					WindowManager mWindowManager = (WindowManager) AnnouncementWindow.this.context.getSystemService(Context.WINDOW_SERVICE);
					mWindowManager.removeView(view);
				}
				return false;
			}
		});
	}
}
