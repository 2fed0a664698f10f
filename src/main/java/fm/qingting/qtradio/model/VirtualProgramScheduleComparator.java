/*
 * Compares program nodes by absolute start time, earliest first; Long.compare avoids the overflow
 * a subtraction of two longs could hit.
 */
package fm.qingting.qtradio.model;

import java.util.Comparator;

/**
 * Orders the programs of a virtual channel by start time.
 */
public class VirtualProgramScheduleComparator implements Comparator<ProgramNode> {
	@Override
	public int compare(ProgramNode left, ProgramNode right) {
		return Long.compare(left.getAbsoluteStartTime(), right.getAbsoluteStartTime());
	}
}
