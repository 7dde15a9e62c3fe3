/*
 * Stand-in for the Siemens phone's game API (com.siemens.mp.game), which no registry serves: a tune
 * for the phone's buzzer, a device. play() prints the tempo and the notes that the phone would play.
 */
package com.siemens.mp.game;

public class Melody {
	private int bpm;
	private int[][] notes;

	Melody(int bpm, int[][] notes) {
		this.bpm = bpm;
		this.notes = notes;
	}

	public void play() {
		StringBuffer line = new StringBuffer("Melody: " + bpm + " bpm, notes");
		for (int i = 0; i < notes.length; i++) {
			line.append(' ').append(notes[i][0]).append('/').append(notes[i][1]);
		}
		System.out.println(line);
	}

	/** Silences the buzzer; nothing goes on sounding here, so there is nothing to stop. */
	public static void stop() {
	}
}
