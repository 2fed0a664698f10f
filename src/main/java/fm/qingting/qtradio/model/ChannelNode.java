/*
 * Holds one channel's metadata, its playable stream addresses and its program schedule. Stream
 * addresses are built lazily and cached: transcode entries made from the best data centers come
 * first, then original entries, and each entry ends with ";;". A schedule arrives through
 * onNodeUpdated events. For channelType 1 it can also be loaded once from the database by
 * restoreProgramFromDB and written back by updateProgramToDB. Lookups by time delegate to
 * mProgramsScheduleNode, and some fall back to a placeholder program when there is no schedule.
 */
package fm.qingting.qtradio.model;

import android.os.Message;
import android.util.Log;

import fm.qingting.framework.data.DataManager;
import fm.qingting.framework.data.IResultToken;
import fm.qingting.framework.data.Result;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ChannelNode extends Node {

	// 频道id
	public String channelId;
	// 所属类别id
	public String categoryId;
	// 频道名字
	public String name;

	/**
	 * Path appended to each data-center host in getTranscodeUrls. It is also copied onto the
	 * placeholder program.
	 */
	public String mTranscode;

	/**
	 * Original stream addresses, joined with ";;" by getOriginalUrls. partialClone shares this
	 * same list object with the clone.
	 */
	public transient List<String> lstOriginal;

	// 频道描述
	public String description = "";
	// 关键字
	public String keywords;
	// 频道类型
	public String type = "";
	// 图片
	public String pic;

	public String bglogo = "";// 大背景
	// 发布微博id
	public String weiboId;
	// 频道粉丝量
	public String favcount;
	// 赞
	public int rank = 0;
	// 频率（直播）
	public String frequency;

	// 所属类别名字
	public String displayName;

	// 检索首字母
	public String letter;

	// 音频版本标志
	public String vtag;

	// contentType:判断是否付费类型
	// contentType=0：免费电台 contentType=1：需要付费的频道
	public int ContentType = 0;

	// 所属类别id
	public String parentId;

	// 频道最新一条节目名字
	public String latestProgramName = "";
	// 频道最新一条节目播放时长（单位秒，点播）
	public int latestProgramDuration;

	// 频道节目数
	public int programCnt;

	// 频道更新时间
	public long updateTime;

	// 频道类型（直播、点播）
	public int channelType = 0;

	// 当前播放节目
	public transient ProgramNode mPlayingProgram;

	// 播出主播列表
	public List<BroadcasterNode> mLstBroadcasters = new ArrayList<BroadcasterNode>();

	// 分页
	public transient boolean mPaging = false;

	// 频道源列表
	public transient String mSourceUrls;

	// 频道推荐源列表
	public transient String mRecommendUrls;

	// 频道转码源列表
	private transient String mTranscodeUrls;

	// 频道原始源列表
	private transient String mOriginalUrls;

	// 频道节目单
	public transient ProgramsScheduleListNode mProgramsScheduleNode;
	// 用于标记转码与直播频道没有返回节目单时，默认给与00：00~23:59的节目单
	public transient ProgramNode programNodeTemp;

	/**
	 * Set on the first restoreProgramFromDB call, so the database is read at most once per node.
	 */
	private transient boolean hasRestoredItems = false;

	/**
	 * Outcome of that first restore, returned by every later call.
	 */
	private transient boolean hasRestoredSuccess = false;

	/**
	 * Builds one placeholder program on first use and returns that same instance afterwards. It
	 * covers 00:00–23:59, is marked unavailable, has id "0" and has this channel as its parent.
	 */
	public ProgramNode getProgramTempNode() {
		if (programNodeTemp != null) {
			return programNodeTemp;
		} else {
			programNodeTemp = new ProgramNode();
			programNodeTemp.title = "节目单加载中";
			programNodeTemp.mTranscode = this.mTranscode;
			programNodeTemp.broadcastTime = "00:00";
			programNodeTemp.broadcastEndTime = "23:59";
			programNodeTemp.available = false;
			programNodeTemp.programId = "0";
			// Must run after both times are set, because the duration is derived from them.
			programNodeTemp.broadcastDuration = programNodeTemp.getDuration();
			programNodeTemp.parent = this;
			return programNodeTemp;
		}

	}

	public ChannelNode() {
		nodeName = "channel";
	}

	/**
	 * Copies the descriptive fields from right and ignores a null argument. parentId, ContentType,
	 * the schedule and the cached URL strings are left unchanged.
	 */
	public void updatePartialInfo(ChannelNode right) {
		if (right != null) {
			channelId = right.channelId;
			categoryId = right.categoryId;
			name = right.name;
			letter = right.letter;
			description = right.description;
			keywords = right.keywords;
			type = right.type;
			pic = right.pic;
			bglogo = right.bglogo;
			weiboId = right.weiboId;
			favcount = right.favcount;
			frequency = right.frequency;
			mTranscode = right.mTranscode;
			vtag = right.vtag;
			rank = right.rank;
			channelType = right.channelType;
		}
	}

	/**
	 * Joins broadcaster nicks with single spaces, so ["A","B"] gives "A B". An empty list gives
	 * "".
	 */
	public String getBroadCasterNames() {
		if (mLstBroadcasters != null) {
			Iterator<BroadcasterNode> iter = mLstBroadcasters.iterator();
			StringBuilder sb = new StringBuilder();
			while (iter.hasNext()) {
				BroadcasterNode bc = iter.next();
				if (sb.length() > 0) {
					sb.append(" ");
				}
				sb.append(bc.nick);
			}
			return sb.toString();
		}
		return "";
	}

	/**
	 * Shallow copy: lstOriginal and mProgramsScheduleNode are the same objects in both nodes.
	 * rank, broadcasters, mPlayingProgram and the private cached URL strings are not carried over.
	 */
	public ChannelNode partialClone() {
		ChannelNode cNode = new ChannelNode();
		cNode.parentId = parentId;
		cNode.categoryId = categoryId;
		cNode.channelId = channelId;
		cNode.name = name;
		cNode.letter = letter;
		cNode.type = type;

		cNode.description = description;
		cNode.pic = pic;
		cNode.bglogo = bglogo;
		cNode.vtag = vtag;
		cNode.weiboId = weiboId;
		cNode.favcount = favcount;
		cNode.frequency = frequency;
		cNode.ContentType = ContentType;
		cNode.keywords = keywords;
		cNode.mTranscode = mTranscode;
		
		cNode.lstOriginal = lstOriginal;
		cNode.mSourceUrls = mSourceUrls;
		cNode.mRecommendUrls = mRecommendUrls;
		cNode.channelType = channelType;
		cNode.mProgramsScheduleNode = mProgramsScheduleNode;
		return cNode;
	}

	public String getTranscodeUrls() {
		if (mTranscodeUrls == null) {
			String urls = "";
			if (mTranscode != null) {
				List<String> bestDataCenters = InfoManager.getInstance()
						.getBestDataCenterByName("transcodeCenterList",
								"hls");
				if (bestDataCenters != null) {
					for (int i = 0; i < bestDataCenters.size(); i++) {
						urls += "http://";
						urls += bestDataCenters.get(i);
						urls += mTranscode;
						urls += "?deviceId=";
						urls += InfoManager.getInstance().getDeviceId();
						urls += ";;";
					}
				}
				mTranscodeUrls = urls;
			}
		}
		return mTranscodeUrls;
	}

	/**
	 * Reads "getdb_program_node" for this channel with dw "0". A non-empty result becomes a single
	 * day's list, and only if the schedule holds no days yet. If the schedule already has days
	 * they are kept, but true is still returned.
	 */
	private boolean restoreVirtualProgramFromDB() {
		// try find info from database
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("cid", channelId);
		param.put("dw", "0");
		IResultToken iResultToken = DataManager.getInstance().getData(
				"getdb_program_node", null, param);
		List<ProgramNode> res = null;
		Result result = iResultToken.getResult();
		if (result != null && result.getSuccess()) {
			res = (List<ProgramNode>) result.getData();
		}
		if (res != null && res.size() != 0) {
			hasRestoredSuccess = true;
			// save to mProgramsScheduleNode
			if (mProgramsScheduleNode == null) {
				mProgramsScheduleNode = new ProgramsScheduleListNode(1);
			}
			// should be empty
			if (mProgramsScheduleNode.mLstProgramsScheduleNodes.size() == 0) {
				ProgramsScheduleNode node = new ProgramsScheduleNode();
				node.mLstPrograms = res;
				// The restored list is tagged with today's day of week.
				node.dayOfWeek = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
				mProgramsScheduleNode.mLstProgramsScheduleNodes.add(node);
				mProgramsScheduleNode.parent = this;
				// Each restored program gets its broadcast details recomputed and this channel as
				// its parent before sorting.
				for (int i = 0; i < mProgramsScheduleNode.mLstProgramsScheduleNodes
						.size(); i++) {
					for (int j = 0; j < mProgramsScheduleNode.mLstProgramsScheduleNodes
							.get(i).mLstPrograms.size(); j++) {
						mProgramsScheduleNode.mLstProgramsScheduleNodes.get(i).mLstPrograms
								.get(j).recomputeBroadcastDetail();
						mProgramsScheduleNode.mLstProgramsScheduleNodes.get(i).mLstPrograms
								.get(j).parent = this;
					}
				}
				// If sorting throws, the error is logged and the list keeps its stored order.
				try{
					Collections.sort(node.mLstPrograms, new VirtualProgramScheduleComparator());
				}catch(Exception e){
					Log.e("virtual", "catch an exception");
				}
			} 
			return true;
		}
		return false;
	}

	/**
	 * Channels whose channelType is not 1 report success without touching the database.
	 */
	public boolean restoreProgramFromDB() {
		boolean result = true;
		
		// Restoring is attempted once per node. Later calls return the stored outcome of the first.
		if (hasRestoredItems) {
			return hasRestoredSuccess;
		}
		
		hasRestoredItems = true;
		
		if (channelType == 1) {
			result = restoreVirtualProgramFromDB();
		}
		hasRestoredSuccess = result;
		return result;
	}

	/**
	 * Saves the first day's program list under dw "0", the same key restoreVirtualProgramFromDB
	 * reads. When channelType is 1, mProgramsScheduleNode must already be set, because it is used
	 * without a null check.
	 */
	public void updateProgramToDB() {
		if (channelType == 1
				&& mProgramsScheduleNode.mLstProgramsScheduleNodes.size() != 0) {
			Map<String, Object> param = new HashMap<String, Object>();
			param.put("cid", channelId);
			param.put("nodes",
					mProgramsScheduleNode.mLstProgramsScheduleNodes.get(0).mLstPrograms);
			param.put("dw", "0");
			DataManager.getInstance().getData("updatedb_program_node", null,
					param);
		}
	}

	/**
	 * Returns "" whenever original sources are disabled, and that "" is not cached. Otherwise it
	 * joins lstOriginal into "u1;;u2;;" and caches the result. It returns null when lstOriginal is
	 * null and nothing has been cached yet.
	 */
	private String getOriginalUrls() {
		String urls = "";
		if (!InfoManager.getInstance().enableOriginalSource())
			return urls;

		if (mOriginalUrls == null && lstOriginal != null) {
			String url = "";
			for (int i = 0; i < lstOriginal.size(); i++) {
				url += lstOriginal.get(i);
				url += ";;";
			}
			mOriginalUrls = url;
		}
		urls = mOriginalUrls;
		return urls;
	}

	public String getSourceUrls() {
		if (mSourceUrls == null) {
			mSourceUrls = getTranscodeUrls();
			if (mSourceUrls != null) {
				String originalUrls = getOriginalUrls();
				if (originalUrls != null) {
					mSourceUrls += originalUrls;
				}
			} else {

				String originalUrls = getOriginalUrls();
				if (originalUrls != null) {
					mSourceUrls = originalUrls;
				}
			}
		}
		return mSourceUrls;
	}

	/**
	 * Searches every day in order and returns the first program whose id matches, ignoring case. A
	 * null id, or no schedule, gives null.
	 */
	public ProgramNode getProgramNodeByProgramId(String programId) {
		if (programId == null) {
			return null;
		} else {
			if (mProgramsScheduleNode != null) {
				for (int i = 0; i < mProgramsScheduleNode.mLstProgramsScheduleNodes
						.size(); i++) {
					for (int j = 0; j < mProgramsScheduleNode.mLstProgramsScheduleNodes
							.get(i).mLstPrograms.size(); j++) {
						if (mProgramsScheduleNode.mLstProgramsScheduleNodes
								.get(i).mLstPrograms.get(j).programId
								.equalsIgnoreCase(programId)) {
							return mProgramsScheduleNode.mLstProgramsScheduleNodes
									.get(i).mLstPrograms.get(j);
						}
					}
				}
			}
		}
		return null;
	}
	
	/**
	 * Returns null when there is no schedule, unlike the next-program lookups below, which fall
	 * back to the placeholder.
	 */
	public ProgramNode getProgramNodeByTime(long time){
		ProgramNode curProgram = null;
		if (mProgramsScheduleNode != null) {
			curProgram = mProgramsScheduleNode.getCurrentPlayingProgram(time);
		}
		return curProgram;
	}

	/**
	 * Advances mPlayingProgram. If the stored program is available, the next one is found relative
	 * to it. Otherwise the program at time is looked up. Without a schedule the placeholder is
	 * returned and mPlayingProgram is left as it was.
	 */
	public ProgramNode getNextPlayingProgramByTime(long time) {
		ProgramNode curProgram = null;
		if (mProgramsScheduleNode != null) {
			if (mPlayingProgram != null && mPlayingProgram.available ) {
				mPlayingProgram = getNextPlayingProgramByTime(mPlayingProgram,
						time);
			} else {
				mPlayingProgram = mProgramsScheduleNode.getCurrentPlayingProgram(time);
			}
			curProgram = mPlayingProgram;
		} else {
			curProgram = getProgramTempNode();
		}
		return curProgram;
	}

	public ProgramNode getNextPlayingProgramByTime(ProgramNode node, long time) {
		ProgramNode curProgram = null;
		if (mProgramsScheduleNode != null) {
			curProgram = mProgramsScheduleNode.getCurrentPlayingProgram(node,
					time);
		} else {
			curProgram = getProgramTempNode();
		}
		return curProgram;
	}

	/**
	 * The schedule receives systime multiplied by 1000, so 1500 becomes 1500000. The two methods
	 * below do the same.
	 */
	public ProgramNode getCurrPlayingVirtualProgram(long systime) {
		if (mProgramsScheduleNode != null) {
			return mProgramsScheduleNode

					.getCurrPlayingVirtualProgram(systime * 1000);
		}
		return null;
	}

	public ProgramNode getCurrPlayingVirtualLiveProgram(long systime) {
		if (mProgramsScheduleNode != null) {
			return mProgramsScheduleNode.getCurrPlayingVirtualLiveProgram(systime * 1000);
		}
		return null;
	}

	public ProgramNode getCurrPlayingVirtualOnDemandProgram(long systime) {
		if (mProgramsScheduleNode != null) {
			return mProgramsScheduleNode.getCurrPlayingVirtualOnDemandProgram(systime*1000);
		}
		return null;
	}


	/**
	 * Adopts a schedule only when its channel id matches this node. The regular event matches on
	 * meta.channelId and sets channelType to 0. The virtual event matches on p.channelId and sets
	 * channelType to 1.
	 */
	@Override
	public void onNodeUpdated(Node node, String type) {
		if (node == null || type == null) {
			return;
		}
		if (type.equalsIgnoreCase(InfoManager.INodeEventListener.ADD_PROGRAMS_SCHEDULE)) {
			ProgramsScheduleListNode p = (ProgramsScheduleListNode) node;
			if (p.meta != null && p.meta.channelId.equalsIgnoreCase(channelId)) {
				// The regular schedule replaces any existing one, and each of its programs is
				// parented to this channel.
				channelType = 0;
				mProgramsScheduleNode = p;
				mProgramsScheduleNode.parent = this;
				for (int i = 0; i < mProgramsScheduleNode.mLstProgramsScheduleNodes
						.size(); i++) {
					for (int j = 0; j < mProgramsScheduleNode.mLstProgramsScheduleNodes
							.get(i).mLstPrograms.size(); j++) {
						mProgramsScheduleNode.mLstProgramsScheduleNodes.get(i).mLstPrograms
								.get(j).parent = this;
					}
				}
			}
		} else if (type.equalsIgnoreCase(InfoManager.INodeEventListener.ADD_VIRTUAL_PROGRAMS_SCHEDULE)) {
			ProgramsScheduleListNode p = (ProgramsScheduleListNode) node;
			if (p.channelId != null && p.channelId.equalsIgnoreCase(channelId)) {
				channelType = 1;
				// With paging on and a schedule already present, an AVPS page is appended to the
				// current program list instead of replacing the schedule. Without a current list
				// (none for today) the page replaces the schedule.
				if (mPaging && mProgramsScheduleNode != null
						&& mProgramsScheduleNode.getCurrLstProgramNodes() != null) {

					// Only the first incoming program is compared, by uniqueId with ==, against
					// the held list. If it is already there, the whole page is dropped and no
					// message is sent.
					boolean checkedProgram = false;
					for (int i = 0; i < p.mLstProgramsScheduleNodes.size(); i++) {
						for (int j = 0; j < p.mLstProgramsScheduleNodes.get(i).mLstPrograms
								.size(); j++) {
							List<ProgramNode> lstNodes = mProgramsScheduleNode
									.getCurrLstProgramNodes();
							if (!checkedProgram) {
								checkedProgram = true;
								if (lstNodes != null) {
									for (int k = 0; k < lstNodes.size(); k++) {
										if (lstNodes.get(k).uniqueId == p.mLstProgramsScheduleNodes
												.get(i).mLstPrograms.get(j).uniqueId) {
											return;
										}
									}
								}
							}
							p.mLstProgramsScheduleNodes.get(i).mLstPrograms
									.get(j).parent = this;
							// the page follows the last program held
							if (lstNodes.size() > 0) {
								lstNodes.get(lstNodes.size() - 1).nextSibling = p.mLstProgramsScheduleNodes.get(i).mLstPrograms.get(j);
								p.mLstProgramsScheduleNodes.get(i).mLstPrograms.get(j).prevSibling = lstNodes.get(lstNodes.size() - 1);
							}
							lstNodes.add(p.mLstProgramsScheduleNodes.get(i).mLstPrograms
									.get(j));
						}
					}
				} else {
					mProgramsScheduleNode = p;
					mProgramsScheduleNode.parent = this;
					for (int i = 0; i < mProgramsScheduleNode.mLstProgramsScheduleNodes
							.size(); i++) {
						for (int j = 0; j < mProgramsScheduleNode.mLstProgramsScheduleNodes
								.get(i).mLstPrograms.size(); j++) {
							mProgramsScheduleNode.mLstProgramsScheduleNodes
									.get(i).mLstPrograms.get(j).parent = this;
						}
					}
				}
				// Sent after both an append and a replace, with what 5 and the whole schedule
				// attached. The regular-schedule branch sends no such message.
				Message msg = new Message();
				msg.what = 5;
				msg.obj = mProgramsScheduleNode;
				InfoManager.getInstance().getDataStoreHandler()
						.sendMessage(msg);
			}
		}

	}

}
