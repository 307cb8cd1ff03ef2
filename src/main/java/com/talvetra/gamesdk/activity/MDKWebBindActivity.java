package com.talvetra.gamesdk.activity;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.talvetra.gamesdk.api.MDKAuthentication;
import com.talvetra.gamesdk.api.MDKMomo;
import com.talvetra.gamesdk.api.WebUtil;
import com.talvetra.gamesdk.bean.MDKPersional;
import com.talvetra.gamesdk.exception.MDKException;
import com.talvetra.gamesdk.http.DomainHolder;
import com.talvetra.gamesdk.http.HttpCallBack;
import com.talvetra.gamesdk.http.LoginHttpManager;

/**
 * Binds the guest account to a client-app account without the client: the API server's login
 * page in a WebView; its redirect's code is exchanged for that account's token, and the server
 * binds the guest's quick token to it. Started from the personal center ("fromOutSide" false) it
 * returns RESULT_OK; started from the game it tells the player through WebUtil.
 */
public class MDKWebBindActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final String redirectUrl = MDKAuthentication.defaultAuthentication().getRedirectUrl();
		WebView webView = new WebView(this);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (url.startsWith(redirectUrl)) {
					bind(Uri.parse(url));
					return true;
				}
				return false;
			}
		});
		setContentView(webView);
		webView.loadUrl(DomainHolder.domain + "/2/auth/bind_login?appid=" + Uri.encode(MDKAuthentication.defaultAuthentication().getAppKey())
				+ "&redirect_uri=" + Uri.encode(redirectUrl));
	}

	private void bind(final Uri redirect) {
		final String quickToken = MDKAuthentication.defaultAuthentication().getAuthTokenQuick();
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					final String token = MDKMomo.defaultMDKMomo().getAccesstokenWithReflushcode(redirect.getQueryParameter("code"), redirect.getQueryParameter("sign"), 12);
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							new LoginHttpManager().bind(MDKWebBindActivity.this, token, new BindResult(quickToken));
						}
					});
				} catch (final MDKException e) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							new BindResult(quickToken).doFailure(e, e.getErrorCode());
						}
					});
				}
			}
		}).start();
	}

	private class BindResult implements HttpCallBack<MDKPersional> {
		private final String quickToken;

		BindResult(String quickToken) {
			this.quickToken = quickToken;
		}

		@Override
		public void doSucess(MDKPersional persional, String... orther) {
			MDKMomo.defaultMDKMomo().mPersion = persional;
			if (getIntent().getBooleanExtra("fromOutSide", true)) {
				WebUtil.sendBindSuccess();
			} else {
				setResult(RESULT_OK);
			}
			finish();
		}

		@Override
		public void doFailure(Exception error, int errorCode) {
			// The guest stays logged in with its quick token.
			MDKAuthentication.defaultAuthentication().setAuthToken(quickToken, MDKMomo.QUICK);
			Toast.makeText(MDKWebBindActivity.this, error.getMessage(), Toast.LENGTH_SHORT).show();
			finish();
		}

		@Override
		public void doCancel() {
			finish();
		}
	}
}
