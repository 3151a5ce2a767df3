package com.zenlanor.chengyu;

import java.io.Serializable;

/**
 * One answered live subject: pos is the subject id, grade its integral.
 */
public class AnswerSubject implements Serializable {
	private static final long serialVersionUID = 1L;
	public int pos;
	public int grade;

	public AnswerSubject(int pos, int grade) {
		this.pos = pos;
		this.grade = grade;
	}
}
