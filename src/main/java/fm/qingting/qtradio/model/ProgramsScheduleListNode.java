/*
 * Keeps a channel's program schedule as a list of day nodes, each keyed by a Calendar weekday, and
 * works out which program is playing at a given time. A lookup turns a millisecond time into a
 * weekday and finds that day node. It then compares program start and end times in seconds: type 0
 * matches by time window, and type 1 chooses by play status and weight, picking non-"program"
 * entries, which the code's comments treat as ads, regardless of time. When nothing matches, both
 * getCurrentPlayingProgram overloads return one shared, lazily built placeholder node, while the
 * virtual lookups return null. Day nodes come from the local database, from appending single
 * programs, or from merging another list, and the index of the last match is kept between calls to
 * shorten the next scan.
 */
package fm.qingting.qtradio.model;

import android.util.Log;

import fm.qingting.framework.data.DataManager;
import fm.qingting.framework.data.IResultToken;
import fm.qingting.framework.data.Result;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ProgramsScheduleListNode extends Node{
	/**
	 * Lookups take the first entry whose dayOfWeek matches, so a second entry for the same weekday
	 * is never reached; merge refuses such duplicates.
	 */
	public List<ProgramsScheduleNode> mLstProgramsScheduleNodes = new ArrayList<ProgramsScheduleNode>();
	public ChannelMeta meta;
	public String channelId;
	
	//节目单错误结点
	public ProgramNode programNodeError = null;
	//当前为电台直播(0)还是虚拟直播(1)
	public int type = 0;
	
	//标记读取节目单成功与否
	private transient boolean hasRestoredSuccess = false;
	//标记是否从数据库中读取过
	private transient boolean hasRestoredItem = false;

	public ProgramsScheduleListNode(int pType){
		nodeName = "programsschedulelist";
		
		this.type = pType;
	}
	
	private void init(){
	}
	
	/**
	 * Queries the database only on the first call. On success, and only if no day node exists yet,
	 * the loaded list becomes today's day node, with each program's broadcast detail recomputed,
	 * its parent set, and the sibling links chained in list order. A day node that already exists
	 * is left untouched, but the method still reports success.
	 */
	public boolean restoreVirtualProgramFromDB(){
		if(hasRestoredItem){
			return hasRestoredSuccess;
		}
		else hasRestoredItem = true;
		
		//虚拟直播电台从本地数据库读
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("cid", channelId);
		IResultToken token = DataManager.getInstance().getData("getdb_program_node", null, param);
		Result r = token.getResult();
		
		List<ProgramNode> programs = null;
		if(r != null && r.getSuccess()){
			programs = (List<ProgramNode>)r.getData();
		}
		
		// A failed query, a null result and an empty list all count as failure, and the cached
		// flag keeps any later call from retrying.
		if(programs == null || programs.size() == 0){
			hasRestoredSuccess = false;
			return hasRestoredSuccess;
		}else{
			hasRestoredSuccess = true;
		}
		
		if(mLstProgramsScheduleNodes.size() == 0){
			ProgramsScheduleNode day = new ProgramsScheduleNode();
			day.mLstPrograms = programs;
			// The loaded programs are filed under today's weekday, so a lookup at a time on
			// another weekday will not find them.
			day.dayOfWeek = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
			mLstProgramsScheduleNodes.add(day);
	
			ProgramNode previous = null;
			
			for (int i=0;i<mLstProgramsScheduleNodes.size();++i) {
				for (int j=0;j<mLstProgramsScheduleNodes.get(i).mLstPrograms.size();++j) {
					mLstProgramsScheduleNodes.get(i).mLstPrograms.get(j).recomputeBroadcastDetail();
					mLstProgramsScheduleNodes.get(i).mLstPrograms.get(j).parent = parent;
					if(previous!=null){
						previous.nextSibling = mLstProgramsScheduleNodes.get(i).mLstPrograms.get(j);
						mLstProgramsScheduleNodes.get(i).mLstPrograms.get(j).prevSibling = previous;
					}
					previous = mLstProgramsScheduleNodes.get(i).mLstPrograms.get(j);
				}
			}
	
			// Only the last program in the chain is checked, so the sort depends on the type of
			// the final entry alone.
			boolean isProgram = (previous != null && previous.programType.equalsIgnoreCase("program"));
			try{
				// The sort runs only when there are fewer than 50 entries. Any exception from the
				// comparator is logged and swallowed, and the restore still returns true.
				if (isProgram && day.mLstPrograms.size()<50){
					Collections.sort(day.mLstPrograms,new VirtualProgramScheduleComparator());
				}
			}catch(Exception e){
				Log.e("virtual", "catch an exception");
			}
		}
		
		return hasRestoredSuccess;
	}
	
	/**
	 * Saves only the first day node's programs, under the channel id, with the weekday parameter
	 * always "0". Nothing is written when no day node exists.
	 */
	public void updateProgramToDB(){
		if (mLstProgramsScheduleNodes.size() != 0) {
			Map<String, Object> param = new HashMap<String, Object>();
			param.put("cid", channelId);
			param.put("nodes", mLstProgramsScheduleNodes.get(0).mLstPrograms);
			// 固定传0
			param.put("dw", "0");
			DataManager.getInstance().getData("updatedb_program_node", null,
					param);
		}
	}
	
	/**
	 * Builds the placeholder once and returns the same instance afterwards. It spans 00:00 to
	 * 23:59, is marked unavailable, takes the transcode setting from meta when meta is present,
	 * and has the parent that this list node had at creation time.
	 */
	private ProgramNode getProgramErrorNode(){
		if(programNodeError != null)
			return programNodeError;
		else{
			programNodeError = new ProgramNode();
			programNodeError.title = "暂无节目单";
			if(meta!=null)
				programNodeError.mTranscode = meta.mTranscode;
			programNodeError.broadcastTime = "00:00";
			programNodeError.broadcastEndTime = "23:59";
			programNodeError.available = false;
			programNodeError.programId = "0";
			programNodeError.broadcastDuration = programNodeError.getDuration();
			programNodeError.parent = parent;
			return programNodeError;
		}
	}
	
	/**
	 * Carries state between calls of getCurrentPlayingProgram(long). It is never reset when the
	 * day list changes; the size check before use keeps a stale value from reading past the end.
	 */
	private int mLastPlayingProgramIndex = 0;
	
	public ProgramNode getCurrentPlayingProgram(long timeInMillis){
		ProgramNode curProgram = null;
		ProgramsScheduleNode node = getProgramScheduleNodeByTime(timeInMillis);
		if (node != null) {
			if(type == 0){
				List<ProgramNode> lstProgramNode = node.mLstPrograms;
				if (lstProgramNode != null) {
					// Program start and end times are absolute seconds, so the millisecond
					// argument is divided by 1000. For example, 1500000123456 ms becomes
					// 1500000123 s.
					long curr = timeInMillis / 1000;
					// The scan resumes at the last matched index, or starts over for a time earlier
					// than that program.
					int startIndex = mLastPlayingProgramIndex;
					if (startIndex < lstProgramNode.size() && lstProgramNode.get(startIndex).getAbsoluteStartTime() > curr) {
						startIndex = 0;
					}
					// A program matches when start <= curr < end, so at a boundary time the later
					// program wins. If startIndex is already past the end, no scan happens and the
					// placeholder is returned.
					for (int i = startIndex; i < lstProgramNode.size(); i++) {
						long start = lstProgramNode.get(i).getAbsoluteStartTime();
						long end = lstProgramNode.get(i).getAbsoluteEndTime();
						if (start <= curr && end > curr) {
							//记录播放到的那个点
							mLastPlayingProgramIndex = i;
							curProgram = lstProgramNode.get(i);
							break;
						}
					}
				}
			}
			else if(type == 1){
				List<ProgramNode> lstProgramNode = node.mLstPrograms;
				if (lstProgramNode != null) {
					long curr = timeInMillis / 1000;
					int maxProgramWeight = -1;
					int maxProgramIndex = -1;
					
					int maxAdvertisementWeight = -1;
					int maxAdvertisementIndex = -1;
					// A "program" entry with play status 1 is returned at once. Paused "program"
					// entries (status 3) and all other entries each keep their own highest weight.
					// Because the comparison is strict, a tie keeps the earlier index, and a
					// weight of -1 or below is never picked.
					for (int i = 0; i < lstProgramNode.size(); i++) {
						if(lstProgramNode.get(i).programType.equalsIgnoreCase("program")){
							//播放状态 1: playing, 3: pausing
							if(lstProgramNode.get(i).getCurrPlayStatus() == 1){
								return lstProgramNode.get(i);
							}
							else if(lstProgramNode.get(i).getCurrPlayStatus() == 3){
								if(maxProgramWeight < lstProgramNode.get(i).weight){
									maxProgramWeight = lstProgramNode.get(i).weight;
									maxProgramIndex = i;
								}
							}	
						}
						else{
							//不管是否在时间段内，有广告就播
							if(maxAdvertisementWeight < lstProgramNode.get(i).weight){
								maxAdvertisementWeight = lstProgramNode.get(i).weight;
								maxAdvertisementIndex = i;
							}
						}
					}
					// An ad beats a paused program. The chosen ad gets its absolute time set from
					// the current second before it is returned.
					if(maxAdvertisementIndex != -1){
						lstProgramNode.get(maxAdvertisementIndex).autoSetAbsoluteTime(timeInMillis / 1000);
						curProgram = lstProgramNode.get(maxAdvertisementIndex);
					}
					else if(maxProgramIndex != -1){
						curProgram = lstProgramNode.get(maxProgramIndex);
					}
				}
			}
		}
		
		//假如获得不到正确的节目单，返回节目异常的结点
		if(curProgram == null)
			curProgram = getProgramErrorNode();
		
		return curProgram;
	}
	
	//获得当前节目单下正在播放的虚节目
	public ProgramNode getCurrPlayingVirtualOnDemandProgram(long timeInMillis){
		ProgramNode curProgram = null;
		ProgramsScheduleNode node = getProgramScheduleNodeByTime(timeInMillis);
		if (node != null) {
			List<ProgramNode> lstProgramNode = node.mLstPrograms;
			if (lstProgramNode != null) {
				long curr = timeInMillis / 1000;
				int maxBeingPlayedProgramWeight = -1;
				int maxBeingPlayedProgramIndex = -1;
				
				int maxWantPlayedProgramWeight = -1;
				int maxWantPlayedProgramIndex = -1;
				for (int i = 0; i < lstProgramNode.size(); i++) {
					if(!lstProgramNode.get(i).programType.equalsIgnoreCase("program")){
						long start = lstProgramNode.get(i).getAbsoluteStartTime();
						long end = lstProgramNode.get(i).getAbsoluteEndTime();
						if (start <= curr && end > curr) {
							return lstProgramNode.get(i);
						}
						else if(start == 0){
							//不管是否在时间段内，有广告就播
							if(maxWantPlayedProgramWeight < lstProgramNode.get(i).getWeight()){
								maxWantPlayedProgramWeight = lstProgramNode.get(i).getWeight();
								maxWantPlayedProgramIndex = i;
							}
						}
						else{
							if(maxBeingPlayedProgramWeight < lstProgramNode.get(i).getWeight()){
								maxBeingPlayedProgramWeight = lstProgramNode.get(i).getWeight();
								maxBeingPlayedProgramIndex = i;
							}
						}
					}
				}
				if(maxWantPlayedProgramIndex != -1){
					lstProgramNode.get(maxWantPlayedProgramIndex).autoSetAbsoluteTime(timeInMillis / 1000);
					curProgram = lstProgramNode.get(maxWantPlayedProgramIndex);
				}
				else if(maxBeingPlayedProgramIndex != -1){
					lstProgramNode.get(maxBeingPlayedProgramIndex).setAbsoluteStartTime(timeInMillis / 1000);
					curProgram = lstProgramNode.get(maxBeingPlayedProgramIndex);
				}
			}
		}
		
		return curProgram;
	}
	
	//获得当前节目单下正在播的直播间
	public ProgramNode getCurrPlayingVirtualLiveProgram(long timeInMillis){
		ProgramNode curProgram = null;
		ProgramsScheduleNode node = getProgramScheduleNodeByTime(timeInMillis);
		if (node != null) {
			List<ProgramNode> lstProgramNode = node.mLstPrograms;
			if (lstProgramNode != null) {
				long curr = timeInMillis / 1000;
				int maxPlayingProgramWeight = -1;
				int maxPlayingProgramIndex = -1;
				
				for (int i = 0; i < lstProgramNode.size(); i++) {
					if(lstProgramNode.get(i).programType.equalsIgnoreCase("program")){
						//播放状态 1: playing
						if(lstProgramNode.get(i).getCurrPlayStatus() == 1){
							if(maxPlayingProgramWeight < lstProgramNode.get(i).getWeight()){
								maxPlayingProgramWeight = lstProgramNode.get(i).getWeight();
								maxPlayingProgramIndex = i;
							}
						}
					}
				}
				if(maxPlayingProgramIndex != -1){
					curProgram = lstProgramNode.get(maxPlayingProgramIndex);
				}
			}
		}
		
		return curProgram;
	}
	
	/**
	 * Returns null for type 0. An entry with status 1 of any type wins. Otherwise ads and paused
	 * programs compete in one shared weight pool, unlike getCurrentPlayingProgram, where ads
	 * always come first. The winner of that pool gets autoSetAbsoluteTime.
	 */
	public ProgramNode getCurrPlayingVirtualProgram(long timeInMillis){
		ProgramNode curProgram = null;
		if(type == 0) return curProgram;
		
		ProgramsScheduleNode node = getProgramScheduleNodeByTime(timeInMillis);
		if (node != null) {
			List<ProgramNode> lstProgramNode = node.mLstPrograms;
			if (lstProgramNode != null) {
				long curr = timeInMillis / 1000;
				int maxProgramWeight = -1;
				int maxProgramIndex = -1;
				
				int maxPlayingProgramWeight = -1;
				int maxPlayingProgramIndex = -1;
				for (int i = 0; i < lstProgramNode.size(); i++) {
					//播放状态 1: playing, 3: pausing
					if(lstProgramNode.get(i).getCurrPlayStatus() == 1){
						if(maxPlayingProgramWeight < lstProgramNode.get(i).getWeight()){
							maxPlayingProgramWeight = lstProgramNode.get(i).getWeight();
							maxPlayingProgramIndex = i;
						}
					}
					else if(!lstProgramNode.get(i).programType.equalsIgnoreCase("program")){
						//不管是否在时间段内，有广告就播
						if(maxProgramWeight < lstProgramNode.get(i).weight){
							maxProgramWeight = lstProgramNode.get(i).weight;
							maxProgramIndex = i;
						}
					}
					else{
						if(lstProgramNode.get(i).getCurrPlayStatus() == 3){
							if(maxProgramWeight < lstProgramNode.get(i).weight){
								maxProgramWeight = lstProgramNode.get(i).weight;
								maxProgramIndex = i;
							}
						}
					}
				}
				if(maxPlayingProgramIndex != -1){
					curProgram = lstProgramNode.get(maxPlayingProgramIndex);
				}
				else if(maxProgramIndex != -1){
					lstProgramNode.get(maxProgramIndex).autoSetAbsoluteTime(timeInMillis / 1000);
					curProgram = lstProgramNode.get(maxProgramIndex);
				}
			}
		}
		
		return curProgram;
	}
	
	/**
	 * Walks the nextSibling chain from curNode rather than scanning the day list, but still needs
	 * a day node for the given time. Without one, the placeholder is returned even when curNode is
	 * set.
	 */
	public ProgramNode getCurrentPlayingProgram(ProgramNode curNode,long timeInMillis){
		ProgramNode curProgram = null;
		ProgramsScheduleNode node = getProgramScheduleNodeByTime(timeInMillis);
		if (node != null) {
			if(curNode == null){
				curProgram = getCurrentPlayingProgram(timeInMillis);
				return curProgram;
			}
			
			else if(type == 0){
				long curr = timeInMillis / 1000;
				ProgramNode p = curNode;
				while(p != null){
					long start = p.getAbsoluteStartTime();
					long end = p.getAbsoluteEndTime();
					// The chain is assumed to be in time order. The first program that starts
					// after curr ends the walk with the placeholder, and running off the end of
					// the chain gives the placeholder too.
					if(start <= curr && end > curr){
						curProgram = p;
						break;
					}
					else{
						if(start > curr){
							curProgram = getProgramErrorNode();
							break;
						}
						p = (ProgramNode) p.nextSibling;
					}
				}
			}
			else if(type == 1){
				long curr = timeInMillis / 1000;
				ProgramNode p = curNode;
				int maxProgramWeight = -1;
				ProgramNode maxProgramNode = null;
				
				int maxAdvertisementWeight = -1;
				ProgramNode maxAdvertisementNode = null;
				//优先取当前时间段内的节目，其次是权重最大的广告，最后是暂停中权重最大的节目
				while(p != null){
					
					if(p.programType.equalsIgnoreCase("program")){
						long start = p.getAbsoluteStartTime();
						long end = p.getAbsoluteEndTime();
						if(start <= curr && end > curr){
							curProgram = p;
							return curProgram;
						}
						else{
							//播放状态 3: pausing
							if(p.getCurrPlayStatus() == 3){
								if(maxProgramWeight < p.weight){
									maxProgramWeight = p.weight;
									maxProgramNode = p;
								}
							}
							p = (ProgramNode) p.nextSibling;
						}
					}
					else{
						if(maxAdvertisementWeight < p.weight){
							maxAdvertisementWeight = p.weight;
							maxAdvertisementNode = p;
						}
						p = (ProgramNode) p.nextSibling;
					}
				}
				
				// Reached only when no "program" entry in the chain holds the current second.
				if(maxAdvertisementNode != null){
					maxAdvertisementNode.autoSetAbsoluteTime(timeInMillis / 1000);
					curProgram = maxAdvertisementNode;
				}
				else if(maxProgramNode != null){
					curProgram = maxProgramNode;
				}
			}
		}
		if(curProgram == null) 
			curProgram = getProgramErrorNode();
		
		return curProgram;
	}

	/**
	 * Appends to today's day node, creating it only when the list has no day nodes at all. If
	 * other days exist but today does not, the program is silently dropped. The new node is linked
	 * after the current last entry and takes that entry's parent; the first node in the list takes
	 * this node's parent.
	 */
	public void addProgramNode(ProgramNode programNode){
		if (programNode!=null) {
			Calendar cal = Calendar.getInstance();
			int week = cal.get(Calendar.DAY_OF_WEEK);
			ProgramsScheduleNode curNode = getProgramScheduleNode(week);
			if (curNode==null) {
				if (mLstProgramsScheduleNodes.size()!=0) {
					return;
				}
				else {
					curNode = new ProgramsScheduleNode();
					curNode.dayOfWeek = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
					mLstProgramsScheduleNodes.add(curNode);
				}
			}
			// An empty list is replaced as well as a null one, which gives the day node a new list
			// instance.
			if (curNode.mLstPrograms==null||curNode.mLstPrograms.size()==0) {
				curNode.mLstPrograms = new ArrayList<ProgramNode>();
			}

			int num = curNode.mLstPrograms.size();
			//添加节目单
			if (num>0) {
				ProgramNode lastPNode = curNode.mLstPrograms.get(curNode.mLstPrograms.size()-1);
				if (lastPNode!=null) {
					lastPNode.nextSibling = programNode;
					programNode.prevSibling = lastPNode;
					programNode.parent = lastPNode.parent;
				}
			}
			else {
				programNode.parent = parent;
			}
			curNode.mLstPrograms.add(programNode);
		}
	}
	
	/**
	 * Returns today's live list rather than a copy, so callers that change it change the schedule.
	 * Returns null when today's node is missing or empty.
	 */
	public List<ProgramNode> getCurrLstProgramNodes(){
		Calendar cal = Calendar.getInstance();
		int week = cal.get(Calendar.DAY_OF_WEEK);
		ProgramsScheduleNode node = getProgramScheduleNode(week);
		if(node == null || node.mLstPrograms == null || node.mLstPrograms.size() == 0) 
			return null;
		else return node.mLstPrograms;
	}
	
	public ProgramsScheduleNode getProgramScheduleNode(int dayOfWeek) {
		for (int i = 0; i < mLstProgramsScheduleNodes.size(); ++i) {
			if ( dayOfWeek == mLstProgramsScheduleNodes.get(i).dayOfWeek) {
				return mLstProgramsScheduleNodes.get(i);
			}
		}
		
		return null;
	}
	
	/**
	 * The argument is in milliseconds: it goes straight to setTimeInMillis,
	 * and callers divide it by 1000 to get seconds. Negative values give null, so callers fall
	 * back to the error node or return null.
	 */
	private ProgramsScheduleNode getProgramScheduleNodeByTime(long timeInMillis){
		if(timeInMillis < 0)
			return null;
		
		Calendar calendar = Calendar.getInstance(); 
		calendar.setTimeInMillis(timeInMillis); 
		int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
		return getProgramScheduleNode(dayOfWeek);
	}
	
	/**
	 * Adds the caller's day node object itself, so both lists then share it. An existing entry for
	 * that weekday always wins.
	 */
	private boolean merge(ProgramsScheduleNode dayPro){
		for(ProgramsScheduleNode node : mLstProgramsScheduleNodes){
			if(node.dayOfWeek == dayPro.dayOfWeek)
				return false;
		}
		mLstProgramsScheduleNodes.add(dayPro);
		return true;
	}
	
	/**
	 * Returns how many weekdays were added. It does nothing and returns 0 when the other list is
	 * null or when either list is type 1, so only type 0 schedules combine.
	 */
	public int merge(ProgramsScheduleListNode listNode){
		int count = 0;
		if(listNode == null ||type == 1 || listNode.type == 1) return count;
		for(ProgramsScheduleNode node : listNode.mLstProgramsScheduleNodes){
			if(merge(node))
				count ++;
		}
		return count;
	}
}
