/*
 * A check-in entry that CheckInInfoNode files under its name.
 */
package fm.qingting.qtradio.model;

/**
 * Check-in count of a program, found by the program's title.
 */
public class CheckInNode extends Node {
	public String name;
	public int totalnum;

	public CheckInNode() {
		nodeName = "checkin";
	}
}
