package com.talvetra.gamesdk.trade;

/**
 * One way to pay for a product. getSign asks the server to sign the order (in the background),
 * pay pays it; a channel reports its result through the pay screen's handler (2 paid, 3 failed).
 */
abstract class PayChannel {
	protected boolean mIsPayAsync = false;
	private boolean errOccured = false;

	public abstract void getSign();

	public abstract void pay();

	public abstract boolean isAvailable();

	public abstract boolean isRecommand();

	public abstract String getFeeStr();

	public abstract String getDisplayStr();

	/**
	 * @return true when pay() must run off the main thread
	 */
	public boolean isNeedAsync() {
		return mIsPayAsync;
	}

	/**
	 * @return true when the player confirms the fee before paying
	 */
	boolean isNeedConfirm() {
		return false;
	}

	void setErrOccured() {
		errOccured = true;
	}

	void resetErrOccured() {
		errOccured = false;
	}

	boolean isErrOccured() {
		return errOccured;
	}
}
