/*
 * STAND-IN for the Umeng update SDK's UpdateResponse (no registry serves the SDK): the update an
 * update check found.
 */
package com.umeng.update;

public class UpdateResponse {
	public String version;

	UpdateResponse(String version) {
		this.version = version;
	}
}
