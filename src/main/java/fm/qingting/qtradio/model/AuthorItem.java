/*
 * A plain author record; BroadcasterNode.updateInfoByAuthor copies its four fields.
 */
package fm.qingting.qtradio.model;

/**
 * An author (broadcaster) of an album.
 */
public class AuthorItem {
	public String id;
	public String name;
	public String avatar;
	public String vuid;
}
