package com.zenratia.real.drum.hologram;

/**
 * One recorded beat: when it was played, in milliseconds since the recording began, and the
 * index of its instrument in Play_DrumActivity's instrument array.
 */
public class Nota {
	public long moment;
	public int index;

	public Nota(long moment, int index) {
		this.moment = moment;
		this.index = index;
	}
}
