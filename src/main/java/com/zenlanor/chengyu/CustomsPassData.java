/*
 * Serializable record for one pass, filled and read only through setters and getters. Nothing here
 * checks the fields against each other: the list's size and the grade values are kept as given.
 */
package com.zenlanor.chengyu;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One pass of the hero road: its two subjects, whether it is open (answer), its best grade and
 * the drawables of its number.
 */
public class CustomsPassData implements Serializable {
	/**
	 * Fixed serial version, so field changes must stay serialization-compatible for serialized
	 * passes to read back.
	 */
	private static final long serialVersionUID = 1L;
	private int number;
	private ArrayList<ChengyuItem> chengYuItemList;
	private boolean answer;
	private int grade;
	/**
	 * Only set here, and printed by toString.
	 */
	private int addGrade;
	/**
	 * Resource ids are kept as given and are 0 until set; this class never resolves them.
	 */
	private int firstNumberResid;
	private int secondNumberResid;
	private int thirdNumberResid;

	public void setNumber(int number) {
		this.number = number;
	}

	public ArrayList<ChengyuItem> getChengYuItemList() {
		return chengYuItemList;
	}

	public void setChengYuItemList(ArrayList<ChengyuItem> chengYuItemList) {
		this.chengYuItemList = chengYuItemList;
	}

	public boolean isAnswer() {
		return answer;
	}

	public void setAnswer(boolean answer) {
		this.answer = answer;
	}

	public int getGrade() {
		return grade;
	}

	public void setGrade(int grade) {
		this.grade = grade;
	}

	public void setAddGrade(int addGrade) {
		this.addGrade = addGrade;
	}

	public int getFirstNumberResid() {
		return firstNumberResid;
	}

	public void setFirstNumberResid(int firstNumberResid) {
		this.firstNumberResid = firstNumberResid;
	}

	public int getSecondNumberResid() {
		return secondNumberResid;
	}

	public void setSecondNumberResid(int secondNumberResid) {
		this.secondNumberResid = secondNumberResid;
	}

	public int getThirdNumberResid() {
		return thirdNumberResid;
	}

	public void setThirdNumberResid(int thirdNumberResid) {
		this.thirdNumberResid = thirdNumberResid;
	}

	@Override
	public String toString() {
		// Omits the three resource ids.
		return "CustomsPassData[number=" + number + ", answer=" + answer + ", grade=" + grade + ", addGrade=" + addGrade
				+ ", items=" + chengYuItemList + "]";
	}
}
