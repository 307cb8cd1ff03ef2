package com.talvetra.gamesdk.trade;

/**
 * One order of one channel, as the server signed it.
 */
class TradeBase {
	/** The Product.Type* code of the channel; the first-commit channels' own order types set none. */
	int channel = Product.TypeAliPay;
	double fee = -1.0;
	String signUrl;
	String tradeNumber;
	String ExtendTradeNumber;
}
