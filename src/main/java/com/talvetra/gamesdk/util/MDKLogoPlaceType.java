/*
 * Gives each of the four screen corners an Android Gravity mask, one vertical and one horizontal
 * flag combined, for placing the user-center logo.
 */
package com.talvetra.gamesdk.util;

import android.view.Gravity;

/**
 * The screen corner the user-center logo sits in.
 */
public enum MDKLogoPlaceType {
	TopLeft(Gravity.TOP | Gravity.LEFT), TopRight(Gravity.TOP | Gravity.RIGHT),
	BottomLeft(Gravity.BOTTOM | Gravity.LEFT), BottomRight(Gravity.BOTTOM | Gravity.RIGHT);

	private final int gravity;

	MDKLogoPlaceType(int gravity) {
		this.gravity = gravity;
	}

	public int getGravity() {
		return gravity;
	}
}
