/*
 * Carries a success flag and its items as plain fields with no checks; the list stays null until
 * setChengyuItems is called.
 */
package com.zenlanor.chengyu;

import java.util.List;

/**
 * A batch of players' puzzles from the question bank.
 */
public class GuessNetCustomPass {
	private boolean success;
	private List<ChengyuItem> chengyuItems;

	public boolean isSuccess() {
		return success;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

	public List<ChengyuItem> getChengyuItems() {
		return chengyuItems;
	}

	public void setChengyuItems(List<ChengyuItem> chengyuItems) {
		this.chengyuItems = chengyuItems;
	}
}
