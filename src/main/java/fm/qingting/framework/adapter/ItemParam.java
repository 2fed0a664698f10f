/*
 * Plain holder with public, mutable fields; the adapter fills one per row event.
 */
package fm.qingting.framework.adapter;

/**
 * A row's event as the adapter hands it up: the row's own type and param, and its position.
 */
public class ItemParam {
	public String type;
	public int position;
	public Object param;

	public ItemParam(String type, int position, Object param) {
		this.type = type;
		this.position = position;
		this.param = param;
	}
}
