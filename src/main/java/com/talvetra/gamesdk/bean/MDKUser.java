/*
 * A plain holder with getters and setters and no checks. Every String field starts empty and both
 * photo arrays start with length zero, so a user the parser only partly fills returns no null from
 * them unless a setter was given null. The two enum fields start at Unknown, the number and flags
 * at 0 and false.
 */
package com.talvetra.gamesdk.bean;

import com.talvetra.gamesdk.util.MDKConstellationType;
import com.talvetra.gamesdk.util.MDKSexType;

/**
 * A player as the API server describes one in lists, ranks and profiles.
 */
public class MDKUser {
	private String userId = "";
	private String name = "";
	private String displayName = "";
	private String sign = "";
	private String city = "";
	private MDKConstellationType constellation = MDKConstellationType.Unknown;
	private MDKSexType sexType = MDKSexType.Unknown;
	/**
	 * 0 until a setter changes it.
	 */
	private int age;
	/**
	 * The setters keep the array they are given and the getters return it as is, so changing it
	 * outside changes this user too.
	 */
	private String[] smallPhotoUrls = new String[0];
	private String[] largePhotoUrls = new String[0];
	/**
	 * false until a setter changes it.
	 */
	private boolean momoVip;
	private String distance = "";
	private String score = "";
	private boolean authorized;

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public String getSign() {
		return sign;
	}

	public void setSign(String sign) {
		this.sign = sign;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public MDKConstellationType getConstellation() {
		return constellation;
	}

	public void setConstellation(MDKConstellationType constellation) {
		this.constellation = constellation;
	}

	public MDKSexType getSexType() {
		return sexType;
	}

	public void setSexType(MDKSexType sexType) {
		this.sexType = sexType;
	}

	public int getAge() {
		return age;
	}

	public void setAge(int age) {
		this.age = age;
	}

	public String[] getSmallPhotoUrls() {
		return smallPhotoUrls;
	}

	public void setSmallPhotoUrls(String[] smallPhotoUrls) {
		this.smallPhotoUrls = smallPhotoUrls;
	}

	public String[] getLargePhotoUrls() {
		return largePhotoUrls;
	}

	public void setLargePhotoUrls(String[] largePhotoUrls) {
		this.largePhotoUrls = largePhotoUrls;
	}

	public boolean isMomoVip() {
		return momoVip;
	}

	public void setMomoVip(boolean momoVip) {
		this.momoVip = momoVip;
	}

	/** How far away the player is, as the server words it. */
	public String getDistance() {
		return distance;
	}

	public void setDistance(String distance) {
		this.distance = distance;
	}

	/** The player's score in the rank list this user came from. */
	public String getScore() {
		return score;
	}

	public void setScore(String score) {
		this.score = score;
	}

	/** Whether the player is a friend of the logged-in player. */
	public boolean isAuthorized() {
		return authorized;
	}

	public void setAuthorized(boolean authorized) {
		this.authorized = authorized;
	}

	@Override
	public String toString() {
		// Shows only id, name, city and score; for example a user with id 42, name p1, no city and
		// score 7 prints "MDKUser[42, p1, , score 7]".
		return "MDKUser[" + userId + ", " + name + ", " + city + ", score " + score + "]";
	}
}
