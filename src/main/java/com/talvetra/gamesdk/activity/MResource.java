package com.talvetra.gamesdk.activity;

import android.content.Context;

/**
 * Looks up the game's resources by name, since the SDK has no R class of its own.
 */
public class MResource {

	public static int getIdByName(Context context, String type, String name) {
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}
}
