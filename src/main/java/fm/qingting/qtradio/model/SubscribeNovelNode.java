/*
 * Subscription list kept under the "subscribe_novel" key, with a public way to empty it.
 */
package fm.qingting.qtradio.model;

public class SubscribeNovelNode extends SubscribeNode {
    public SubscribeNovelNode() {
        super("subscribe_novel");
    }

    public void deleteAllSubsNovel() {
        deleteAll();
    }
}
