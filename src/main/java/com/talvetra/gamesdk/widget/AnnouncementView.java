/*
 * A LinearLayout that inflates an announcement layout, finds its text view and button by resource
 * name through MResource, and fills in the text on request. It takes over the click and key
 * listener setters: the click listener is stored and fired only by the inner button once
 * bindEvents has run, and the key listener is stored and called only for the back key. Because the
 * button reads the stored listener at click time, bindEvents and setOnClickListener may be called
 * in either order.
 */
package com.talvetra.gamesdk.widget;

import android.content.Context;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talvetra.gamesdk.activity.MResource;
import com.talvetra.gamesdk.log.Log4Android;
import com.talvetra.gamesdk.utils.StringUtils;

class AnnouncementView extends LinearLayout {

	private Context hostContext = null;
	private TextView contentText = null;
	private Button actionButton = null;
	private View.OnKeyListener keyListener = null;
	private OnClickListener clickListener = null;
	private View.OnTouchListener touchListener = null;
	private View rootView = null;
	private Log4Android logger = new Log4Android("AnnouncementView");

	public AnnouncementView(Context context) {
		super(context);
		this.hostContext = context;
		initViews();
	}

	private void initViews() {
		logger.i("init------");
		LayoutInflater layoutInflater = (LayoutInflater) hostContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflating with this view as root attaches the layout as its children, so the two lookups
		// below search inside it.
		rootView = layoutInflater.inflate(MResource.getIdByName(hostContext, "layout", "mdk_view_announcement"), this);
		contentText = (TextView) rootView.findViewById(MResource.getIdByName(hostContext, "id", "mdk_view_announcement_textView1"));
		actionButton = (Button) rootView.findViewById(MResource.getIdByName(hostContext, "id", "mdk_view_announcement_button1"));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
	}

	/**
	 * Content that StringUtils.isEmpty accepts leaves the current text unchanged.
	 */
	public void setContent(String content) {
		if (contentText != null && !StringUtils.isEmpty(content)) {
			logger.i("setContext------");
			contentText.setText(content);
		}

	}

	public void bindEvents() {
		bindButtonClick();
	}

	private void bindButtonClick() {
		actionButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				clickListener.onClick(v);
			}
		});
	}

	/**
	 * Overridden to store the listener instead of registering it, so clicks on the view itself do
	 * nothing and only the button fires it.
	 */
	@Override
	public void setOnClickListener(OnClickListener l) {
		this.clickListener = l;
	}

	
	/**
	 * Stored instead of registered; only the back key reaches it, through onKeyDown and
	 * dispatchKeyEvent.
	 */
	@Override
	public void setOnKeyListener(View.OnKeyListener l) {
		logger.i("setOnKeyListener-----");
		this.keyListener = l;
	}

	@Override
	public void setOnTouchListener(View.OnTouchListener l) {
		logger.i("setOnTouchListener-----");
		this.touchListener = l;
	}

	/**
	 * Back goes to the stored listener when one is set; other keys take the normal path.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			logger.i("onKeyDown====");
			if (keyListener != null) {
				keyListener.onKey(this, KeyEvent.KEYCODE_BACK, event);
				return true;
			}
		}

		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Back is reported as handled whatever the listener returns; other keys, or back with no
	 * listener, take the normal dispatch.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		logger.i("dispatchKeyEvent======");
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			logger.i("dispatchKeyEvent----");
			if (keyListener != null) {
				keyListener.onKey(this, KeyEvent.KEYCODE_BACK, event);
				return true;
			}
		}

		return super.dispatchKeyEvent(event);
	}


}
