/*
 * Holds the data for one reservation. ReserveInfoNode sorts these by reserveTime and reads the
 * program's id and title from reserveNode.
 */
package fm.qingting.qtradio.model;

/**
 * One reservation: the reserved program and its start time in epoch seconds.
 */
public class ReserveNode extends Node {
    public Node reserveNode;
    public long reserveTime;

    public ReserveNode() {
        nodeName = "reserve";
    }
}
