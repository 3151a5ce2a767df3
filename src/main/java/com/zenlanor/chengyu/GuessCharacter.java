package com.zenlanor.chengyu;

import java.io.Serializable;

/**
 * One candidate character of the answer grid; show is false while it sits in a slot.
 */
public class GuessCharacter implements Serializable {
	private static final long serialVersionUID = 1L;
	private String character;
	private boolean show;

	public String getCharacter() {
		return character;
	}

	public void setCharacter(String character) {
		this.character = character;
	}

	public boolean isShow() {
		return show;
	}

	public void setShow(boolean show) {
		this.show = show;
	}
}
