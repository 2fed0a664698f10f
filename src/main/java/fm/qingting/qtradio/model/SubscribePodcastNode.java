/*
 * Subscription list kept under the "subscribe_podcast" key, with a public way to empty it.
 */
package fm.qingting.qtradio.model;

public class SubscribePodcastNode extends SubscribeNode {
    public SubscribePodcastNode() {
        super("subscribe_podcast");
    }

    public void deleteAllSubsPodcast() {
        deleteAll();
    }
}
