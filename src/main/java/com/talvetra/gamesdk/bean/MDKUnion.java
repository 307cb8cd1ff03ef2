package com.talvetra.gamesdk.bean;

/**
 * A union (group of players) in a union rank list.
 */
public class MDKUnion {
	private String unionId = "";
	private String name = "";
	private String score = "";

	public String getUnionId() {
		return unionId;
	}

	public void setUnionId(String unionId) {
		this.unionId = unionId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getScore() {
		return score;
	}

	public void setScore(String score) {
		this.score = score;
	}
}
