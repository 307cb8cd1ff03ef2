package com.talvetra.gamesdk.trade;

import com.talvetra.gamesdk.http.DomainHolder;

/**
 * The web H5 pay screen (MDKTradeType.WEBTRADE): the server's H5 cashier, /2/trade/h5pay.
 */
public class MDKWebH5PayActivity extends MDKWebPayActivity {

	@Override
	String getPayUrl() {
		return DomainHolder.domain + "/2/trade/h5pay";
	}
}
