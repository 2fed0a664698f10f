/*
 * Records a tap on a home-page recommendation at top priority, written as "home_recommend" and the
 * quoted position, so position 3 gives "home_recommend","3".
 */
package fm.qingting.track.bean;

public class HomeRecommend extends UserAction {

	public int position;

	public HomeRecommend(int position) {
		super(UserAction.MaxPriority, "home_recommend");
		this.position = position;
	}

	public String toString() {
		return new StringBuilder().append(addQuotes(name)).append(seperator)
				.append(addQuotes(position)).toString();
	}
	

}
