/*
 * Holds one live puzzle's figures and can travel in an Intent or Bundle as a Parcelable.
 * writeToParcel writes every field in a fixed order, the private constructor reads them back in
 * the same order, and CREATOR is how the platform reaches that constructor. Ids and times are
 * plain ints with no range checks.
 */
package com.zenlanor.chengyu;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The state of one live puzzle as the server reports it; the *Sec* fields are seconds from now.
 * puzzleId -1 means the programme is over.
 */
public class LivePuzzleData implements Parcelable {
	private int programSecStart;
	private int programSecEnd;
	private int puzzleSecStart;
	private int puzzleSecEnd;
	private String episode;
	private int puzzleId;
	private int programId;
	private String puzzleAnswer;
	private String puzzleImage;
	private int nextProgramStart;
	private int integral;

	/**
	 * Public no-argument constructor for building through setters; all numbers start at 0 and
	 * strings at null.
	 */
	public LivePuzzleData() {
	}

	/**
	 * Must read the same types in the same order as writeToParcel; a field added to one but not
	 * the other shifts every later value.
	 */
	private LivePuzzleData(Parcel in) {
		programSecStart = in.readInt();
		programSecEnd = in.readInt();
		puzzleSecStart = in.readInt();
		puzzleSecEnd = in.readInt();
		episode = in.readString();
		puzzleId = in.readInt();
		programId = in.readInt();
		puzzleAnswer = in.readString();
		puzzleImage = in.readString();
		nextProgramStart = in.readInt();
		integral = in.readInt();
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeInt(programSecStart);
		out.writeInt(programSecEnd);
		out.writeInt(puzzleSecStart);
		out.writeInt(puzzleSecEnd);
		out.writeString(episode);
		out.writeInt(puzzleId);
		out.writeInt(programId);
		out.writeString(puzzleAnswer);
		out.writeString(puzzleImage);
		out.writeInt(nextProgramStart);
		out.writeInt(integral);
	}

	@Override
	public int describeContents() {
		// Returns 0 because no field is a file descriptor.
		return 0;
	}

	/**
	 * Parcel finds this through the public static final field named CREATOR, so renaming it breaks
	 * unparcelling.
	 */
	public static final Parcelable.Creator<LivePuzzleData> CREATOR = new Parcelable.Creator<LivePuzzleData>() {
		@Override
		public LivePuzzleData createFromParcel(Parcel in) {
			return new LivePuzzleData(in);
		}

		@Override
		public LivePuzzleData[] newArray(int size) {
			// Elements start as null.
			return new LivePuzzleData[size];
		}
	};

	public int getProgramSecStart() {
		return programSecStart;
	}

	public void setProgramSecStart(int programSecStart) {
		this.programSecStart = programSecStart;
	}

	public void setProgramSecEnd(int programSecEnd) {
		this.programSecEnd = programSecEnd;
	}

	public int getPuzzleSecStart() {
		return puzzleSecStart;
	}

	public void setPuzzleSecStart(int puzzleSecStart) {
		this.puzzleSecStart = puzzleSecStart;
	}

	public int getPuzzleSecEnd() {
		return puzzleSecEnd;
	}

	public void setPuzzleSecEnd(int puzzleSecEnd) {
		this.puzzleSecEnd = puzzleSecEnd;
	}

	public void setEpisode(String episode) {
		this.episode = episode;
	}

	public int getPuzzleId() {
		return puzzleId;
	}

	public void setPuzzleId(int puzzleId) {
		this.puzzleId = puzzleId;
	}

	public int getProgramId() {
		return programId;
	}

	public void setProgramId(int programId) {
		this.programId = programId;
	}

	public void setPuzzleAnswer(String puzzleAnswer) {
		this.puzzleAnswer = puzzleAnswer;
	}

	public void setPuzzleImage(String puzzleImage) {
		this.puzzleImage = puzzleImage;
	}

	public void setNextProgramStart(int nextProgramStart) {
		this.nextProgramStart = nextProgramStart;
	}

	public int getIntegral() {
		return integral;
	}

	public void setIntegral(int integral) {
		this.integral = integral;
	}

	@Override
	public String toString() {
		// Prints every field except puzzleAnswer.
		return "LivePuzzleData[program=" + programId + " (" + episode + ") in " + programSecStart + "s, ends in "
				+ programSecEnd + "s, puzzle=" + puzzleId + " in " + puzzleSecStart + "s, left " + puzzleSecEnd
				+ "s, image=" + puzzleImage + ", next=" + nextProgramStart + ", integral=" + integral + "]";
	}
}
