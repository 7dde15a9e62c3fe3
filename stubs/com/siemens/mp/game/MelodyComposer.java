/*
 * Stand-in for the Siemens phone's game API (com.siemens.mp.game), which no registry serves: builds
 * a melody note by note. A note is a semitone number (0 is the lowest C), a length is the note's
 * fraction of a bar (1 whole, 2 half, 4 quarter, 8 eighth, 16 sixteenth).
 */
package com.siemens.mp.game;

import java.util.Vector;

public class MelodyComposer {
	private int bpm;
	private Vector notes = new Vector();

	public void setBPM(int bpm) {
		this.bpm = bpm;
	}

	public void appendNote(int note, int length) {
		notes.addElement(new int[] { note, length });
	}

	/** The melody of the notes appended so far. */
	public Melody getMelody() {
		int[][] copy = new int[notes.size()][];
		notes.copyInto(copy);
		return new Melody(bpm, copy);
	}
}
