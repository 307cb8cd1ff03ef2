package com.talvetra.gamesdk.trade;

/**
 * The paying player: wallet balance and the channel the server recommends ("-" for the product's
 * default channel), both from the pay info.
 */
class Payer {
	double balance = 0;
	String recommendChannel = "";

	public String getRecommendChannel() {
		return recommendChannel;
	}

	public double getBalance() {
		return balance;
	}
}
