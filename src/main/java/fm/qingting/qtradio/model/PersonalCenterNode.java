/*
 * Owns the six personal parts and passes each lifecycle call on to them. The constructor makes the
 * parts and links them to this node, init loads each one and saveToDB writes each one back.
 * restore and store are the shared helpers the parts use; they name the store query after the
 * entity.
 */
package fm.qingting.qtradio.model;

import fm.qingting.framework.data.DataManager;
import fm.qingting.framework.data.Result;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The user's own data: favourites, reservations, play history, alarms and the old podcast and
 * novel subscriptions. Each part keeps its list in the app's store under an entity of its own.
 */
public class PersonalCenterNode extends Node {
    public CollectionNode myCollectionNode;
    public ReserveInfoNode reserveNode;
    public PlayHistoryInfoNode playHistoryNode;
    public AlarmInfoNode alarmInfoNode;
    public SubscribePodcastNode subscribePodcastNode;
    public SubscribeNovelNode subscribeNovelNode;

    public PersonalCenterNode() {
        nodeName = "personalcenter";
        myCollectionNode = new CollectionNode();
        reserveNode = new ReserveInfoNode();
        playHistoryNode = new PlayHistoryInfoNode();
        alarmInfoNode = new AlarmInfoNode();
        subscribePodcastNode = new SubscribePodcastNode();
        subscribeNovelNode = new SubscribeNovelNode();
        myCollectionNode.parent = this;
        reserveNode.parent = this;
        playHistoryNode.parent = this;
        alarmInfoNode.parent = this;
        subscribePodcastNode.parent = this;
        subscribeNovelNode.parent = this;
    }

    /**
     * Each part's init replaces its in-memory list with the stored one, as
     * PlayHistoryInfoNode.init does.
     */
    public void init() {
        myCollectionNode.init();
        reserveNode.init();
        playHistoryNode.init();
        alarmInfoNode.init();
        subscribePodcastNode.init();
        subscribeNovelNode.init();
    }

    public void saveToDB() {
        myCollectionNode.saveToDB();
        reserveNode.saveToDB();
        playHistoryNode.saveToDB();
        alarmInfoNode.saveToDB();
        subscribePodcastNode.saveToDB();
        subscribeNovelNode.saveToDB();
    }

    /** The stored items of the entity in list order; empty when there are none. */
    @SuppressWarnings("unchecked")
    static List<Object> restore(String entity) {
        Map<String, Object> param = new HashMap<String, Object>();
        param.put("key", entity);
        // The query name is built from the entity; for example, "play_history" reads through
        // "getdb_play_history".
        Result result = DataManager.getInstance().getData("getdb_" + entity, null, param).getResult();
        // A failed or empty read gives a fresh empty list, so callers can loop without a null
        // check.
        if (result == null || !result.getSuccess() || result.getData() == null)
            return new ArrayList<Object>();
        return (List<Object>) result.getData();
    }

    /** Replaces the entity's stored items with the list. */
    static void store(String entity, List<?> items) {
        Map<String, Object> param = new HashMap<String, Object>();
        param.put("key", entity);
        param.put("nodes", items);
        // Every save sends the whole list, such as "delinsertdb_play_history" for play history;
        // the result is not checked.
        DataManager.getInstance().getData("delinsertdb_" + entity, null, param);
    }
}
