package com.talvetra.gamesdk.trade;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Web pay: the cashier page at "key_pay_url", given the app id, product id and trade number. The
 * page ends at a URL with pay_result=success, paying or fail, which is handed to the game as the
 * TRADE broadcast (action 2, 3 or 5).
 */
public class MDKWebPayActivity extends TradeBaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WebView webView = new WebView(this);
		setContentView(webView);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				return onPayUrl(url);
			}
		});
		Uri url = Uri.parse(getPayUrl()).buildUpon().appendQueryParameter("appid", getIntent().getStringExtra("key_app_id"))
				.appendQueryParameter("productid", getIntent().getStringExtra("key_product_id"))
				.appendQueryParameter("trade_no", getIntent().getStringExtra("key_trade_no")).build();
		webView.loadUrl(url.toString());
	}

	String getPayUrl() {
		return getIntent().getStringExtra("key_pay_url");
	}

	private boolean onPayUrl(String url) {
		Uri uri = Uri.parse(url);
		String result = uri.getQueryParameter("pay_result");
		if (result == null) {
			return false;
		}
		Intent data = new Intent();
		data.putExtra("product_id", getIntent().getStringExtra("key_product_id"));
		data.putExtra("trade_number", uri.getQueryParameter("trade_number"));
		data.putExtra("trade_channel", Product.TypeH5Pay);
		data.putExtra("trade_extendnumber", getIntent().getStringExtra("key_trade_no"));
		sendTradeResult(data, "success".equals(result) ? 2 : "paying".equals(result) ? 3 : 5);
		finish();
		return true;
	}
}
