package com.talvetra.gamesdk.exception;

import com.talvetra.gamesdk.util.MDKError;

/**
 * The installed client app is missing or too old for what was asked.
 */
public class MDKSupportException extends MDKException {
	private static final long serialVersionUID = 1L;

	public MDKSupportException() {
		super(MDKError.CLIENT_VERSION, "陌陌客户端版本过低或未安装");
	}
}
