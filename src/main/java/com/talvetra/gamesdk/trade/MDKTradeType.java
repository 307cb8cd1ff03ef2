package com.talvetra.gamesdk.trade;

/**
 * How MDKTrade.gotoPay opens payment: the pay screen at once, the screen the server chooses, or
 * the web H5 pay screen.
 */
public enum MDKTradeType {
	NORMALTRADE(1), QUICKTRADE(2), WEBTRADE(3);

	private final int flag;

	MDKTradeType(int flag) {
		this.flag = flag;
	}

	public int getFlag() {
		return flag;
	}
}
