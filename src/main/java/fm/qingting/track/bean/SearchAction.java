/*
 * Records a search at top priority. It is written as the quoted "search" name and the quoted
 * keyword, and a null keyword becomes an empty quoted field.
 */
package fm.qingting.track.bean;

public class SearchAction extends UserAction {

	public String keyword = null;

	public SearchAction(String keyword) {
		super(UserAction.MaxPriority, "search");
		this.keyword = keyword;
	}

	public String toString() {
		return new StringBuilder().append(addQuotes(name)).append(seperator)
				.append(addQuotes(keyword)).toString();
	}

}
