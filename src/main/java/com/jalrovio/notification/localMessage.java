/*
 * Holds one local notification message as plain public fields, and orders messages so that higher
 * ids come first when sorted.
 */
package com.jalrovio.notification;

class localMessage implements Comparable<localMessage> {
	public String title = "";  /* Title */
	public String content = "";  /* Content */
	public String channelname = "";  /* Channel name */
	public String channelid = ""; /* Channel id */
	public String parentid = ""; /* Parent id */
	public String startTime ="";  /* Start time */
	public String page = "";
	public int id = 0;  /* Message id */
	public String type = "";  /* Message type */
	public String categoryId = "";  /* Category id */
	/**
	 * The constructor does not set this, so every new message starts as false.
	 */
	public boolean hasSend = false;
	
	/* Sorted by id, descending */
	@Override public int compareTo(localMessage d) {
		// With this id 5 and the other id 3, this gives 3 - 5 = -2, so id 5 sorts first.
		return d.id - this.id;
	}
	
	public localMessage(String _title, String _content, String _channelname,
		String _channelid, String _parentid, String _starttime, String _page,
		int _id, String _type, String _categoryId) {
		this.title = _title;
		this.content = _content;
		this.channelname = _channelname;
		this.channelid = _channelid;
		this.parentid = _parentid;
		this.startTime = _starttime;
		this.page = _page;
		this.id = _id; 
		this.type = _type;
		this.categoryId = _categoryId;
	}
}
