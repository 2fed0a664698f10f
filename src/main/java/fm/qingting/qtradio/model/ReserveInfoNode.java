/*
 * Keeps reservations sorted by start time and unique by programId. After every change it writes
 * the whole list through PersonalCenterNode.store. Each stored entry pairs the ReserveNode with
 * the parent of its program, and init puts that parent back on the program after restoring.
 */
package fm.qingting.qtradio.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Reserved programs (ReserveNode items), soonest first. A program is known by its programId. The
 * program's parent (its channel) is stored with it.
 */
public class ReserveInfoNode extends Node {
    private static final String ENTITY = "reserve_program";

    private List<Node> mLstReserveNodes = new ArrayList<Node>();

    public ReserveInfoNode() {
        nodeName = "reserveinfo";
    }

    @SuppressWarnings("unchecked")
    public void init() {
        mLstReserveNodes.clear();
        // Entries come back in stored order, which saveToDB wrote sorted, so no re-sort is needed.
        // Each item must be a map holding a ReserveNode under "node".
        for (Object item : PersonalCenterNode.restore(ENTITY)) {
            Map<String, Object> map = (Map<String, Object>) item;
            ReserveNode node = (ReserveNode) map.get("node");
            node.reserveNode.parent = (Node) map.get("parent");
            node.parent = this;
            mLstReserveNodes.add(node);
        }
    }

    public void saveToDB() {
        List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
        for (Node node : mLstReserveNodes) {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("node", node);
            // The parent stored is whatever PlayHistoryInfoNode.ownerOf returns for the program.
            map.put("parent", PlayHistoryInfoNode.ownerOf(((ReserveNode) node).reserveNode));
            items.add(map);
        }
        PersonalCenterNode.store(ENTITY, items);
    }

    /** The list the reserve screen shows. */
    public List<Node> getReserveNodes() {
        // Returns a copy, so callers cannot reorder or change the stored list.
        return new ArrayList<Node>(mLstReserveNodes);
    }

    public boolean isExisted(Node node) {
        // Only nodes named "program", in any case, can count as reserved; all other nodes give
        // false.
        if (node == null || !node.nodeName.equalsIgnoreCase("program"))
            return false;
        return indexOf(((ProgramNode) node).programId) != -1;
    }

    public void addReserveNode(ProgramNode program) {
        if (program == null || indexOf(program.programId) != -1)
            return;
        ReserveNode node = new ReserveNode();
        node.reserveNode = program;
        // reserveTime is whatever getAbsoluteStartTime returns, and getLastestReserveInfo treats
        // it as seconds.
        node.reserveTime = program.getAbsoluteStartTime();
        node.parent = this;
        int i = 0;
        // A new entry goes after any entries with an equal time. For times 100, 200, 300, a new
        // 200 lands at index 2, after the old 200.
        while (i < mLstReserveNodes.size()
                && ((ReserveNode) mLstReserveNodes.get(i)).reserveTime <= node.reserveTime)
            i++;
        mLstReserveNodes.add(i, node);
        // Saves only when something was added, because a repeated programId returns before this
        // line.
        saveToDB();
    }

    public void cancelReserve(String programId) {
        int index = indexOf(programId);
        if (index == -1)
            return;
        mLstReserveNodes.remove(index);
        // Nothing is removed or saved when the id is not reserved.
        saveToDB();
    }

    /** The soonest reservation's title and start, or a note that there is none. */
    public String getLastestReserveInfo() {
        if (mLstReserveNodes.size() == 0)
            return "暂无预约节目";
        ReserveNode node = (ReserveNode) mLstReserveNodes.get(0);
        String title = ((ProgramNode) node.reserveNode).title;
        // Converts seconds to milliseconds: a reserveTime of 1000 is passed as 1000000.
        return (title != null ? title + " " : "") + InfoManager.msToDate4(node.reserveTime * 1000);
    }

    private int indexOf(String programId) {
        if (programId == null)
            return -1;
        for (int i = 0; i < mLstReserveNodes.size(); i++) {
            ReserveNode node = (ReserveNode) mLstReserveNodes.get(i);
            // An exact, case-sensitive match on programId. A null id matches nothing.
            if (programId.equals(((ProgramNode) node.reserveNode).programId))
                return i;
        }
        return -1;
    }
}
