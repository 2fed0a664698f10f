/*
 * Holds one play-log entry, with its row id and text fixed at construction and never changed.
 */
package fm.qingting.track;

/**
 * One stored play-log line and its row id.
 */
public class PlayLogBean {
	private final long id;
	private final String content;

	public PlayLogBean(long id, String content) {
		this.id = id;
		this.content = content;
	}

	public long getId() {
		return id;
	}

	public String getContent() {
		return content;
	}
}
