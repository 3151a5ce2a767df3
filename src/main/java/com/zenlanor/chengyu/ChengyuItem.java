/*
 * Serializable record for one subject, filled through setters. Only getResId does work, turning
 * the stored drawable name into a resource id at run time. toString prints most fields in one
 * line.
 */
package com.zenlanor.chengyu;

import android.content.Context;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One subject: a picture and its answer. Local subjects name a drawable; net and live ones carry
 * a photo url. Live subjects also carry their programme (puzzleId, episode, start, end in epoch
 * seconds).
 */
public class ChengyuItem implements Serializable {
	/**
	 * Fixed at 1, so Java serialization keeps reading earlier streams only while field changes
	 * stay compatible.
	 */
	private static final long serialVersionUID = 1L;
	private int id;
	private String name;
	private String result;
	private String photoUrl;
	private User user;
	private int grade;
	private int puzzleId;
	private String puzzleEpisode;
	private long puzzleStart;
	private long puzzleEnd;
	private long subjectStart;
	private long subjectEnd;
	private ArrayList<String> allCharacters;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}

	public String getPhotoUrl() {
		return photoUrl;
	}

	public void setPhotoUrl(String photoUrl) {
		this.photoUrl = photoUrl;
	}

	public User getUser() {
		return user;
	}

	public void setUser(User user) {
		this.user = user;
	}

	public int getGrade() {
		return grade;
	}

	public void setGrade(int grade) {
		this.grade = grade;
	}

	public int getPuzzleId() {
		return puzzleId;
	}

	public void setPuzzleId(int puzzleId) {
		this.puzzleId = puzzleId;
	}

	public void setPuzzleEpisode(String puzzleEpisode) {
		this.puzzleEpisode = puzzleEpisode;
	}

	public long getPuzzleStart() {
		return puzzleStart;
	}

	public void setPuzzleStart(long puzzleStart) {
		this.puzzleStart = puzzleStart;
	}

	public void setPuzzleEnd(long puzzleEnd) {
		this.puzzleEnd = puzzleEnd;
	}

	public void setSubjectStart(long subjectStart) {
		this.subjectStart = subjectStart;
	}

	public void setSubjectEnd(long subjectEnd) {
		this.subjectEnd = subjectEnd;
	}

	public void setAllCharacters(ArrayList<String> allCharacters) {
		this.allCharacters = allCharacters;
	}

	/**
	 * The drawable named by name, 0 when there is none.
	 */
	public int getResId(Context context) {
		// A missing name gives 0 without a lookup, the same value getIdentifier returns when no
		// drawable has that name, so callers need to test only for 0.
		if (name == null) {
			return 0;
		}
		// The name is looked up in this app's package under the drawable type; a name such as
		// "pic" resolves to the id of a drawable called pic if one exists.
		return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
	}

	@Override
	public String toString() {
		// Leaves out photoUrl, user and grade.
		return "ChengyuItem[id=" + id + ", name=" + name + ", result=" + result + ", puzzleId=" + puzzleId
				+ ", episode=" + puzzleEpisode + ", subject=" + subjectStart + "-" + subjectEnd + ", puzzle=" + puzzleStart + "-"
				+ puzzleEnd + ", characters=" + allCharacters + "]";
	}
}
