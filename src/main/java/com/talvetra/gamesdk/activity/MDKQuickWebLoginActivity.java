package com.talvetra.gamesdk.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.talvetra.gamesdk.api.MDKMomo;
import com.talvetra.gamesdk.exception.MDKException;
import com.talvetra.gamesdk.http.DomainHolder;
import com.talvetra.gamesdk.log.Log4Android;

/**
 * Quick (guest) login without the client app: the API server's login page in a WebView. When the
 * page redirects to the game's redirect URL, its code is exchanged for a quick token, which goes
 * back to the game as the extra "token".
 */
public class MDKQuickWebLoginActivity extends Activity {
	private Log4Android logger = new Log4Android("MDKQuickWebLoginActivity");

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final String redirectUrl = getIntent().getStringExtra("redirecturl");
		WebView webView = new WebView(this);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (url.startsWith(redirectUrl)) {
					exchangeCode(Uri.parse(url));
					return true;
				}
				return false;
			}
		});
		setContentView(webView);
		webView.loadUrl(DomainHolder.domain + "/2/auth/quick_login?appid=" + Uri.encode(getIntent().getStringExtra("appid"))
				+ "&redirect_uri=" + Uri.encode(redirectUrl));
	}

	private void exchangeCode(final Uri redirect) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					final String token = MDKMomo.defaultMDKMomo().getAccesstokenWithReflushcode(redirect.getQueryParameter("code"), redirect.getQueryParameter("sign"), 11);
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							setResult(RESULT_OK, new Intent().putExtra("token", token));
							finish();
						}
					});
				} catch (final MDKException e) {
					logger.e(e);
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							setResult(e.getErrorCode(), new Intent().putExtra("emsg", e.getMessage()));
							finish();
						}
					});
				}
			}
		}).start();
	}
}
