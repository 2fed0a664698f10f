/*
 * A node holding the user's alarms, read from and written to the personal-centre store under one
 * entity key. Callers edit the public list directly and then call saveToDB, which stores the whole
 * list.
 */
package fm.qingting.qtradio.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's alarms. After switching an alarm (AlarmInfo.isAvailable) call saveToDB.
 */
public class AlarmInfoNode extends Node {
    private static final String ENTITY = "alarm_info";

    public List<AlarmInfo> mLstAlarms = new ArrayList<AlarmInfo>();

    public AlarmInfoNode() {
        nodeName = "alarminfo";
    }

    public void init() {
        // Replaces, rather than merges, whatever the list held.
        mLstAlarms.clear();
        // The cast needs the store to hold only AlarmInfo objects.
        for (Object item : PersonalCenterNode.restore(ENTITY))
            mLstAlarms.add((AlarmInfo) item);
    }

    public void saveToDB() {
        PersonalCenterNode.store(ENTITY, mLstAlarms);
    }

    public boolean isEmpty() {
        return mLstAlarms.size() == 0;
    }
}
