/*
 * Shows the profile held by the SDK and, for a guest, offers binding. The button starts the SDK's
 * bind flow; the screen is redrawn by showPlayer either after a RESULT_OK for the web bind request
 * or after the auth result handed to loginWithAuth succeeds through bindListener. The two views
 * are looked up in onCreate before the first showPlayer, which writes to both of them.
 */
package com.talvetra.gamesdk.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.talvetra.gamesdk.api.MDKMomo;
import com.talvetra.gamesdk.bean.MDKPersional;
import com.talvetra.gamesdk.http.HttpCallBack;
import com.talvetra.gamesdk.util.MDKUserType;

/**
 * The logged-in player's profile ("未登录" once the SDK holds no authorization); a guest
 * (quick-login) account gets a button that binds it to a client-app account.
 */
public class MDKPersionalCenterActivity extends Activity {
	/**
	 * Request code whose RESULT_OK redraws the profile; MDKWebBindActivity returns RESULT_OK when
	 * started with fromOutSide false.
	 */
	private static final int REQUEST_WEB_BIND = 120;
	private TextView infoText;
	private Button bindButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(MResource.getIdByName(this, "layout", "mdk_activity_persional_center"));
		infoText = (TextView) findViewById(MResource.getIdByName(this, "id", "mdk_persional_center_info"));
		bindButton = (Button) findViewById(MResource.getIdByName(this, "id", "mdk_persional_center_bind"));
		bindButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MDKMomo.defaultMDKMomo().goBindAuth(MDKPersionalCenterActivity.this);
			}
		});
		showPlayer();
	}

	private void showPlayer() {
		MDKPersional persion = MDKMomo.defaultMDKMomo().mPersion;
		// A stored profile alone is not enough: without an authorization token the screen shows
		// the logged-out text and hides the button.
		if (persion == null || !MDKMomo.defaultMDKMomo().isAuthorized()) {
			infoText.setText("未登录");
			bindButton.setVisibility(View.GONE);
			return;
		}
		infoText.setText(persion.getDisplayName() + "\nID: " + persion.getUserId());
		// Only a quick-login account sees the bind button; after a bind the new profile's user
		// type decides again.
		bindButton.setVisibility(persion.getUserType() == MDKUserType.MDKUserTypeQuickLogin ? View.VISIBLE : View.GONE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == MDKMomo.REQUEST_AUHT) {
			// The auth result goes back to the SDK together with bindListener, which then reports
			// success or failure.
			MDKMomo.defaultMDKMomo().loginWithAuth(requestCode, resultCode, data, bindListener, this);
		} else if (requestCode == REQUEST_WEB_BIND && resultCode == RESULT_OK) {
			showPlayer();
		}
	}

	private HttpCallBack<MDKPersional> bindListener = new HttpCallBack<MDKPersional>() {
		@Override
		public void doSucess(MDKPersional persional, String... orther) {
			// The bound profile replaces the SDK's profile before showPlayer reads it, so the
			// redraw shows the new account.
			MDKMomo.defaultMDKMomo().mPersion = persional;
			Toast.makeText(MDKPersionalCenterActivity.this, "绑定成功", Toast.LENGTH_SHORT).show();
			showPlayer();
		}

		@Override
		public void doFailure(Exception error, int errorCode) {
			Toast.makeText(MDKPersionalCenterActivity.this, "绑定失败", Toast.LENGTH_SHORT).show();
		}

		@Override
		public void doCancel() {
		}
	};
}
