/*
 * Immutable holder of one score record: creation time, score and name, all kept as the strings
 * passed in.
 */
package com.rd.model;

/**
 * 积分记录
 */
public class ScoreInfo {
	private String createtime;
	private String score;
	private String name;

	public ScoreInfo(String createtime, String score, String name) {
		this.createtime = createtime;
		this.score = score;
		this.name = name;
	}

	public String getCreatetime() {
		return createtime;
	}

	public String getScore() {
		return score;
	}

	public String getName() {
		return name;
	}
}
