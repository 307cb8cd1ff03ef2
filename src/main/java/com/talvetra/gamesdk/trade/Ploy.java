package com.talvetra.gamesdk.trade;

import java.io.Serializable;

/**
 * The pay offer (ploy) the server gave with the pay info; cleared after a pay attempt.
 */
class Ploy implements Serializable {
	private static final long serialVersionUID = 1L;
	private String id = "";
	private int permission = 0;

	public void setId(String id) {
		this.id = id;
	}

	public String getId() {
		return id;
	}

	public void setPermission(int permission) {
		this.permission = permission;
	}
}
