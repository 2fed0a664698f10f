/*
 * Keeps on-demand program lists in memory, keyed by album id, in a doubly linked list ordered by
 * recent use, and tracks an estimated memory total for them. InfoManager delivers lists to
 * PartProgramsNodeListener or AllProgramsNodeListener, which build an item and call add. add
 * places the item at mHead and adds its cost to currentMem. Lookups walk from mHead and move any
 * hit to the head, so the tail holds the least recently used albums. Once enable() has been called
 * and currentMem exceeds memLimit, GcHandler trims from the tail on the main thread, skipping the
 * album set by setPlayingId.
 */
package fm.qingting.qtradio.mem.cache.program;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.umeng.analytics.MobclickAgent;

import fm.qingting.qtradio.mem.cache.data.ConcurrentNode;
import fm.qingting.qtradio.mem.cache.data.DoubleLinkedNode;
import fm.qingting.qtradio.model.AlbumNode;
import fm.qingting.qtradio.model.CategoryNode;
import fm.qingting.qtradio.model.InfoManager;
import fm.qingting.qtradio.model.Node;
import fm.qingting.qtradio.model.OnDemandProgramNode;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class AlbumProgramCache {
	private static final String Tag = "PodProgramCache";
	/**
	 * Estimated cost per cached podcast program, in the same units as memLimit and currentMem;
	 * each novel program costs 92.4.
	 */
	private static final double MemPerPodcastProgram = 33.6;
	/**
	 * Floor for memLimit; setMemlimit raises any lower value to this.
	 */
	private static final double MinMemSize = 2500;
	private static final double MemPerNovelProgram = 92.4;
	/**
	 * A trimming pass stops once currentMem is at most this share of memLimit; with a limit of
	 * 2500 it stops at 1750.
	 */
	private static final double keptRateAfterGc = 0.7;
	private static AlbumProgramCache _ins = null;

	/**
	 * Running estimate of memory use. It is changed only by increaseMem and the decrease methods,
	 * under the instance lock.
	 */
	private Double memLimit = MinMemSize;
	private Double currentMem = 0.0;
	private GcHandler gcHandler;
	private boolean enabled = false;
	/**
	 * Count of linked nodes, kept by inc and dec. GcHandler compares it with the length it walks.
	 */
	private Integer totalItem = 0;
	/**
	 * Most recently used node, or null while the cache is empty.
	 */
	private DoubleLinkedNode<AlbumProgramCacheItem> mHead = null;
	/**
	 * Monitor taken around every reassignment of mHead.
	 */
	private Integer headLock = 1;

	/**
	 * Album ids with a part-list request in flight; largeloadingList does the same for full-list
	 * requests.
	 */
	private Set<String> partloadingList = new HashSet<String>();
	private Set<String> largeloadingList = new HashSet<String>();
	/**
	 * Album that both trimming passes leave untouched; null protects none.
	 */
	private String isPlayingAlbumId = null;

	private AlbumProgramCache() {
		// The main looper makes every trimming pass run on the main thread.
		gcHandler = new GcHandler(Looper.getMainLooper());
	}

	/**
	 * Until this is called, notifyOutOfMem sends nothing, so the cache can grow past memLimit
	 * without being trimmed.
	 */
	public void enable() {
		enabled = true;
	}

	public static AlbumProgramCache getInstance() {
		if (_ins == null) {
			_ins = new AlbumProgramCache();
		}
		return _ins;
	}

	private void decreaseMem(boolean isPod, int count) {
		if (isPod)
			decreasePodMem(count);
		else
			decreaseNovelMem(count);
	}

	private void decreasePodMem(int count) {
		synchronized (this) {
			currentMem -= count * MemPerPodcastProgram;
		}
		log(Tag, "Decrease to " + currentMem);
	}

	private void decreaseNovelMem(int count) {
		synchronized (this) {
			currentMem -= count * MemPerNovelProgram;
		}
		log(Tag, "Decrease to " + currentMem);
	}

	/**
	 * Adds list size times the per-program cost; a podcast with 10 programs adds 336. Other
	 * content types add nothing and are only logged. The limit is checked afterwards, for every
	 * item.
	 */
	private void increaseMem(AlbumProgramCacheItem item) {
		if (item != null) {
			if (item.isPodcast()) {
				synchronized (this) {
					currentMem += item.programList.size() * MemPerPodcastProgram;
				}
			} else if (item.isNovel()) {
				synchronized (this) {
					currentMem += item.programList.size() * MemPerNovelProgram;
				}
			} else {
				log(Tag, "Error(increaseMem(ProgramCacheItem item)): cache item is neither a pod cast or a album. ContentType:"
						+ item.getContentType());
			}

			log(Tag, "Increase to " + currentMem);
			checkMem();
		}
	}

	private void checkMem() {
		if (shouldGc()) {
			notifyOutOfMem();
		}
	}

	private boolean shouldGc() {
		return currentMem > memLimit;
	}

	private boolean shouldStopGc() {
		return currentMem <= memLimit * keptRateAfterGc;
	}

	/**
	 * Each call queues one message, so repeated overflows before a pass runs can queue several
	 * passes.
	 */
	private void notifyOutOfMem() {
		if (enabled)
			gcHandler.sendEmptyMessage(0);
	}

	private void inc() {
		synchronized (this) {
			totalItem++;
		}
	}

	private void dec() {
		synchronized (this) {
			totalItem--;
		}
	}

	/**
	 * A node with a null item is unlinked, and the playing album is skipped. A podcast keeps only
	 * its first two programs and its node stays linked; any other type is removed whole through
	 * clear.
	 */
	private void clearWithPartProgramRemained(DoubleLinkedNode<AlbumProgramCacheItem> cursor) {
		AlbumProgramCacheItem item = cursor.getValue();
		if (null == item) {
			cursor.removeSelf();
			dec();

			log(Tag, "removeWithPartProgramRemained:cache item is null");
		} else if (isPlayingAlbumId != null && item.getAlbumId().equalsIgnoreCase(isPlayingAlbumId)) {
			log(Tag, "removeWithPartProgramRemained:this album is being played(" + isPlayingAlbumId + ")");
		} else if (item.isPodcast()) {
			int n = 0;
			// Removing from the end down to index 2 leaves indexes 0 and 1. With 30 programs, 28
			// go and currentMem falls by 28 × 33.6 = 940.8.
			for (int i = item.programList.size() - 1; i >= 2; i--) {
				item.programList.remove(i);
				n++;
			}
			log(Tag, "removed part of pod cast programs, count:" + n + ", id:" + item.getAlbumId() + ", type:"
					+ item.getAlbumType());
			decreasePodMem(n);
		} else {
			clear(cursor);
		}
	}

	/**
	 * Unlinks the node and gives back its item's cost, unless the item is the playing album. A
	 * node with a null value is unlinked without touching totalItem or currentMem.
	 */
	private void clear(DoubleLinkedNode<AlbumProgramCacheItem> cursor) {
		AlbumProgramCacheItem item = cursor.getValue();
		if (item == null) {
			cursor.removeSelf();
		} else if (isPlayingAlbumId != null && item != null && item.getAlbumId().equalsIgnoreCase(isPlayingAlbumId)) {
			log(Tag, "clear:this album is being played(" + isPlayingAlbumId + ")");
		} else {
			cursor.removeSelf();
			dec();

			log(Tag, "to removed all programs of an album, count:" + item.programList.size() + ", id:"
					+ item.getAlbumId() + ", type:" + item.getAlbumType());
			clearMem(item);
		}
	}

	/**
	 * Cost is subtracted before the list is emptied, because the amount comes from
	 * programList.size().
	 */
	private void clearMem(AlbumProgramCacheItem item) {
		if (item != null) {
			// Only podcasts and novels were counted in; any other item takes nothing back.
			if (item.isPodcast() || item.isNovel())
				decreaseMem(item.isPodcast(), item.programList.size());
			item.programList.clear();
		}
	}

	/**
	 * Linear search from mHead that removes only the first match. If the match is the head, mHead
	 * moves on before the node is unlinked, so it never points at a removed node.
	 */
	private void remove(String albumId) {
		DoubleLinkedNode<AlbumProgramCacheItem> tmp;
		AlbumProgramCacheItem pci;
		tmp = mHead;
		if (mHead != null) {
			while (tmp != null) {
				pci = tmp.getValue();
				if (pci != null && pci.getAlbumId().equalsIgnoreCase(albumId)) {
					synchronized (headLock) {
						if (tmp == mHead) {
							mHead = mHead.getNext();
							log(Tag, "(remove)set mHead:" + mHead);
						}
					}

					tmp.removeSelf();
					dec();

					clearMem(pci);
					break;
				}
				tmp = tmp.getNext();
			} // while
		} // if
	}

	/**
	 * Removing any old entry first keeps each album id at most once, and gives back its cost
	 * before the new cost is added.
	 */
	private void add(AlbumProgramCacheItem item) {
		remove(item.getAlbumId());
		synchronized (headLock) {
			if (mHead == null) {
				mHead = new ConcurrentNode<AlbumProgramCacheItem>(item);
				log(Tag, "=====new Head.album id:" + item.getAlbumId());
			} else {
				// insertBefore puts the item in front of the head, and getPrev then makes that new
				// node the head.
				mHead.insertBefore(item);
				mHead = mHead.getPrev();
			}
			inc();
		}

		increaseMem(item);
	}

	/**
	 * Puts the cursor's value in front of mHead, unlinks cursor, and steps mHead back onto the new
	 * front node. Callers use the value they read before the move.
	 */
	private void moveToHead(DoubleLinkedNode<AlbumProgramCacheItem> cursor) {
		synchronized (headLock) {
			if (mHead != cursor) {
				mHead.insertBefore(cursor.getValue());
				cursor.removeSelf();
				mHead = mHead.getPrev();
			}
		}
	}

	/**
	 * Returns null when the album is not cached or lacks the program. A cached album counts as
	 * used even if the program is missing.
	 */
	public OnDemandProgramNode getProgram(String albumId, String programId) {
		OnDemandProgramNode result = null;
		DoubleLinkedNode<AlbumProgramCacheItem> cursor = mHead;
		AlbumProgramCacheItem pci;
		while (cursor != null) {
			pci = cursor.getValue();
			if (pci != null && pci.getAlbumId().equalsIgnoreCase(albumId)) {
				moveToHead(cursor);
				result = pci.getProgram(programId);
				break;
			}
			cursor = cursor.getNext();
		}

		return result;
	}

	/**
	 * A count of zero or less returns null without walking. With 20 cached programs and a count of
	 * 5, the result is subList(0, 5), a view backed by the cached list rather than a copy.
	 */
	public List<OnDemandProgramNode> getPartPrograms(String albumId, int count) {
		List<OnDemandProgramNode> result = null;
		DoubleLinkedNode<AlbumProgramCacheItem> cursor = mHead;
		AlbumProgramCacheItem pci;
		if (count > 0) {
			while (cursor != null) {
				pci = cursor.getValue();
				if (pci != null && pci.getAlbumId().equalsIgnoreCase(albumId)) {
					if (pci.programList != null) {
						moveToHead(cursor);
						if (pci.programList.size() <= count) {
							result = pci.programList;
						} else {
							result = pci.programList.subList(0, count);
						}
					}
					break;
				}
				cursor = cursor.getNext();
			}
		}

		return result;
	}

	/**
	 * Returns a list only when the item holds every program. A partial entry returns null and is
	 * not moved to the head.
	 */
	public List<OnDemandProgramNode> getAllPrograms(String albumId) {
		List<OnDemandProgramNode> result = null;
		DoubleLinkedNode<AlbumProgramCacheItem> cursor = mHead;
		AlbumProgramCacheItem pci;
		while (cursor != null) {
			pci = cursor.getValue();
			if (pci != null && pci.getAlbumId().equalsIgnoreCase(albumId)) {
				if (pci.containAllProgram()) {
					moveToHead(cursor);
					result = pci.programList;
				}
				break;
			}
			cursor = cursor.getNext();
		}

		return result;
	}
	
	/**
	 * Does nothing; no request is made and the listener is never called.
	 */
	public void getProgram(String albumId, String programId, AlbumNode anode,
			InfoManager.ISubscribeEventListener listener) {
	}

	public void getPartPrograms(String albumId, int want, AlbumNode anode,
			InfoManager.ISubscribeEventListener listener) {
		// One request per album id at a time. The id is cleared when a matching non-empty ADPL
		// list arrives, or an empty one (which names no album), so until then later calls for
		// that album send nothing.
		if (!partloadingList.contains(albumId)) {
			partloadingList.add(albumId);
			InfoManager.getInstance().loadOndemandProgramListNodeNew(albumId,
					new PartProgramsNodeListener(anode, want), listener);
		}
	}
	
	/**
	 * Same one-request-per-album rule as getPartPrograms, tracked in largeloadingList.
	 */
	public void getAllPrograms(String albumId, AlbumNode anode, InfoManager.ISubscribeEventListener listener) {
		if (!largeloadingList.contains(albumId)) {
			largeloadingList.add(albumId);
			InfoManager.getInstance().loadOndemandProgramListNodeNew(albumId, new AllProgramsNodeListener(anode), listener);
		}
	}

	/**
	 * Caches at most partCount programs from the first ADPL list whose first program belongs to
	 * anode's album.
	 */
	public class PartProgramsNodeListener implements InfoManager.INodeEventListener {
		private AlbumNode anode;
		private int partCount;// 请求的部分节目的个数

		public PartProgramsNodeListener(AlbumNode anode, int count) {
			super();
			this.anode = anode;
			partCount = count;
		}

		@Override
		public void onNodeUpdated(Node node, String type) {
			log(Tag, "(error) PartProgramsNodeListener.onNodeUpdated should not be called. type:" + type);
		}

		@Override
		public void onNodeUpdated(List<Node> lstNodes, String type) {
			if (lstNodes == null || lstNodes.size() <= 0) {
				log(Tag, "(error)PartProgramsNodeListener.onNodeUpdated, node list is null or empty.");
				// Nothing to cache; the listener stays for its album's list, and a later call may
				// ask again.
				partloadingList.remove(anode.albumId);
			} else if (type != null && type.equalsIgnoreCase("ADPL")) {
				// Only the first node's album id is checked. On a mismatch the listener stays
				// registered and the id stays in flight.
				OnDemandProgramNode p = (OnDemandProgramNode) lstNodes.get(0);
				if (!p.albumId.equalsIgnoreCase(anode.albumId)) {
					Log.w(Tag, "(error)PartProgramsNodeListener.onNodeUpdated, "
							+ "\nreceived program's album id is not the same as registered album node"
							+ "\n Album node id:" + anode.albumId + ";program album id:" + p.albumId);
				} else {
					AlbumProgramCacheItem item = new AlbumProgramCacheItem();
					item.setAlbumId(p.albumId);
					if (anode.parent instanceof CategoryNode) {
						item.setAlbumType(((CategoryNode) anode.parent).name);
					}
					// count records the full received size, while programList keeps at most
					// partCount. With 50 received and a partCount of 10, count is 50 and 10 are
					// kept.
					item.setCount(lstNodes.size());
					item.setContentType(anode.ContentType);
					item.setPartCount(partCount);
					item.programList = new ArrayList<OnDemandProgramNode>();
					for (int i = 0; i < partCount && i < lstNodes.size(); i++) {
						lstNodes.get(i).parent = anode;
						item.programList.add((OnDemandProgramNode) lstNodes.get(i));
					}

					log(Tag, "(Success)PartProgramsNodeListener.onNodeUpdated.Id:" + p.albumId);
					add(item);

					// Unregistering only after a successful add lets a mismatched or wrongly typed
					// delivery be followed by the right one.
					InfoManager.getInstance().unRegisterNodeEventListener("ADPL", this);
					partloadingList.remove(p.albumId);
				}
			} else {
				log(Tag, "(error)PartProgramsNodeListener.onNodeUpdated, type error:" + type);
			}
		}
	}

	/**
	 * Same flow as PartProgramsNodeListener, but it keeps every received program, and an empty
	 * list only clears the in-flight id.
	 */
	public class AllProgramsNodeListener implements InfoManager.INodeEventListener {
		private AlbumNode anode;

		public AllProgramsNodeListener(AlbumNode anode) {
			super();
			this.anode = anode;
		}

		@Override
		public void onNodeUpdated(Node node, String type) {
			log(Tag, "(error) AllProgramsNodeListener.onNodeUpdated should not be called. type:" + type);
		}

		@Override
		public void onNodeUpdated(List<Node> lstNodes, String type) {
			if (lstNodes == null || lstNodes.size() <= 0) {
				log(Tag, "(error)AllProgramsNodeListener.onNodeUpdated, node list is null or empty.");
				largeloadingList.remove(anode.albumId);
			} else if (type != null && type.equalsIgnoreCase("ADPL")) {
				OnDemandProgramNode p = (OnDemandProgramNode) lstNodes.get(0);
				if (p.albumId.equalsIgnoreCase(anode.albumId)) {
					AlbumProgramCacheItem item = new AlbumProgramCacheItem();
					item.setAlbumId(p.albumId);
					if (anode.parent instanceof CategoryNode) {
						item.setAlbumType(((CategoryNode) anode.parent).name);
					}
					item.setCount(lstNodes.size());
					item.setContentType(anode.ContentType);
					item.programList = new ArrayList<OnDemandProgramNode>();
					for (Node n : lstNodes) {
						n.setParent(anode);
						item.programList.add((OnDemandProgramNode) n);
					}

					log(Tag, "(Success)AllProgramsNodeListener.onNodeUpdated.Id:" + p.albumId);
					add(item);

					InfoManager.getInstance().unRegisterNodeEventListener("ADPL", this);
					largeloadingList.remove(p.albumId);
				} else {
					Log.w(Tag,
							"(error)AllProgramsNodeListener.onNodeUpdated, received program's album id is not the same as registered album node");
				}
			} else {
				log(Tag, "(error)AllProgramsNodeListener.onNodeUpdated, type error:" + type);
			}
		}
	}

	/**
	 * A value of 1000 becomes 2500. The limit is checked straight away, so lowering it can queue a
	 * trimming pass.
	 */
	public void setMemlimit(double limit) {
		if (limit < MinMemSize) {
			memLimit = MinMemSize;
		} else {
			memLimit = limit;
		}
		log(Tag, "set mem limit:" + memLimit);
		checkMem();
	}

	public void setPlayingId(String albumId) {
		log(Tag, "set playing album id:" + albumId);
		isPlayingAlbumId = albumId;
	}

	/*** inner classes ***/
	public class GcHandler extends Handler {
		/**
		 * Each pass stops once totalItem minus the nodes it has visited is ten or fewer, leaving
		 * roughly the ten most recent albums unvisited.
		 */
		private static final int keptHeadCount = 10;

		public GcHandler(Looper l) {
			super(l);
		}

		@Override
		public void handleMessage(Message msg) {
			log(Tag, "<<<Gc begins");
			try {
				if (mHead == null) {
					return;
				}

				// go to the tail node
				DoubleLinkedNode<AlbumProgramCacheItem> tail = mHead;
				int count = 0;
				// Walks to the tail. count ends as the number of linked nodes, because the final
				// increment adds the tail itself.
				while (tail != null && tail.getNext() != null) {
					tail = tail.getNext();
					count++;
				}
				count++;
				// Reports to analytics only when the walk is two or more short of totalItem; with
				// totalItem 12, a count of 10 reports and 11 does not.
				if (count <= totalItem - 2) {
					String emsg = "Cache size disagree. total:" + String.valueOf(totalItem) + ",count:" + count;
					MobclickAgent.onEvent(InfoManager.getInstance().getContext(), "ProgramCacheException", emsg);
					log(Tag, emsg);
				}

				// from tail to head, trim albums that hold more programs than needed
				DoubleLinkedNode<AlbumProgramCacheItem> cursor = tail;
				count = 0;
				AlbumProgramCacheItem item;
				// First pass, from the tail: only items with more programs than needed are cut.
				// Podcasts drop to two programs and other types go entirely, and the pass returns
				// as soon as usage is at or below 70%.
				while (cursor != null && totalItem - count > keptHeadCount) {
					item = cursor.getValue();
					if (item != null && item.hasMoreThanNeeded()) {
						clearWithPartProgramRemained(cursor);
					}

					if (shouldStopGc())
						return;

					cursor = cursor.getPrev();
					count++;
				}

				// from tail to head, trim/remove all programs of the album
				count = 0;
				cursor = tail;
				// Second pass, again from the tail: whole albums are removed, and it breaks on
				// reaching mHead so the head node is never cleared.
				while (cursor != null && totalItem - count > keptHeadCount) {
					if (cursor == mHead) {
						log(Tag, "***************reach head");
						break;
					}

					clear(cursor);

					if (shouldStopGc())
						break;

					cursor = cursor.getPrev();
					count++;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			log(Tag, "<<<Gc ends");
		}
	}

	/**
	 * Empty, so every log(Tag, …) call produces no output; only the Log.w calls write to the
	 * Android log.
	 */
	public static void log(String tag, String msg) {
	}

}
