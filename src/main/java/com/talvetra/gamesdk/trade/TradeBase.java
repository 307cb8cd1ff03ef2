package com.talvetra.gamesdk.trade;

/**
 * One order of one channel, as the server signed it.
 */
class TradeBase {
	/**
	 * The Product.Type* code of the channel; AliPay's orders keep the default. MMBasePay, MMPay,
	 * UPPay and YouyiPayment set none: SignManager tells their orders apart by their subclass.
	 */
	int channel = Product.TypeAliPay;
	double fee = -1.0;
	String signUrl;
	String tradeNumber;
	String ExtendTradeNumber;
}
