package com.talvetra.gamesdk.http;

/**
 * The result of one SDK request: success with its value and any extra strings, failure with the
 * error and its MDKError code, or cancel.
 */
public interface HttpCallBack<T> {
	public void doSucess(T t, String... orther);

	public void doFailure(Exception error, int errorCode);

	public void doCancel();
}
