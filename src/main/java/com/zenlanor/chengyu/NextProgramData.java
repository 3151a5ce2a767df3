package com.zenlanor.chengyu;

/**
 * The live programme after the current one; start and end in epoch seconds.
 */
public class NextProgramData {
	private int id;
	private long start;
	private long end;
	private String episode;

	public void setId(int id) {
		this.id = id;
	}

	public long getStart() {
		return start;
	}

	public void setStart(long start) {
		this.start = start;
	}

	public void setEnd(long end) {
		this.end = end;
	}

	public void setEpisode(String episode) {
		this.episode = episode;
	}
}
