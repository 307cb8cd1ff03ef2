package com.talvetra.gamesdk.exception;

import com.talvetra.gamesdk.util.MDKError;

import org.json.JSONException;

/**
 * An SDK failure with one of the codes of MDKError: the server's "ec" or a client code.
 */
public class MDKException extends Exception {
	private static final long serialVersionUID = 1L;
	private int errorCode = MDKError.CLIENT_UNKNOWN;

	public MDKException() {
		super(MDKError.EMSG_UNKNOWN);
	}

	public MDKException(int errorCode, String msg) {
		super(msg);
		this.errorCode = errorCode;
	}

	public MDKException(int errorCode, String msg, Throwable cause) {
		super(msg, cause);
		this.errorCode = errorCode;
	}

	/**
	 * A wrapped MDKException keeps its code, a JSONException becomes 40104 and anything else 40201.
	 */
	public MDKException(Throwable cause) {
		super(cause == null ? MDKError.EMSG_UNKNOWN : cause.getMessage(), cause);
		if (cause instanceof MDKException) {
			errorCode = ((MDKException) cause).getErrorCode();
		} else if (cause instanceof JSONException) {
			errorCode = MDKError.CLIENT_JSONFORMAT;
		} else {
			errorCode = MDKError.CLIENT_OTHER;
		}
	}

	public int getErrorCode() {
		return errorCode;
	}
}
