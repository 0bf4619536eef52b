package com.lanterix.tanghulu.widget.index;

/**
 * One friend in the alphabetical list: name, VIP level, user id, cover and the letter of its section.
 */
public class SortModel {
	/**
	 * sortLetters must be non-empty, since its first character picks the section and the header.
	 */
	private String name;
	private int level;
	private String userid;
	private String thumb;
	private String sortLetters;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public String getThumb() {
		return thumb;
	}

	public void setThumb(String thumb) {
		this.thumb = thumb;
	}

	public String getSortLetters() {
		return sortLetters;
	}

	public void setSortLetters(String sortLetters) {
		this.sortLetters = sortLetters;
	}
}
