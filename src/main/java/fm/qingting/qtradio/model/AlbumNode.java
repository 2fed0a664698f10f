/*
 * A model node for one album, with its listing fields and authors. It also gives a placeholder
 * program while the album's programs load and looks up a program of this album in
 * AlbumProgramCache by id.
 */
package fm.qingting.qtradio.model;

import fm.qingting.qtradio.mem.cache.program.AlbumProgramCache;

import java.util.ArrayList;
import java.util.List;

public class AlbumNode extends Node {
	public String albumId;
	public String categoryId;
	public String parentId;
	public String title;
	public String pic;
	public String description;
	// podcast or novel, see AlbumProgramCacheItem
	public int ContentType;
	// "0" for a podcast
	public String is_novel = "0";
	public int rank;
	public int programCnt;
	public List<AuthorItem> lstBroadcasters = new ArrayList<AuthorItem>();

	private transient OnDemandProgramNode programNodeTemp;

	public AlbumNode() {
		nodeName = "album";
	}

	/**
	 * Overwrites every listing field, nulls included, but leaves the node's place in the tree and
	 * the placeholder program alone.
	 */
	public void updatePartialInfo(AlbumNode right) {
		if (right == null)
			return;
		albumId = right.albumId;
		categoryId = right.categoryId;
		parentId = right.parentId;
		title = right.title;
		pic = right.pic;
		description = right.description;
		ContentType = right.ContentType;
		is_novel = right.is_novel;
		rank = right.rank;
		programCnt = right.programCnt;
		// The author list is shared with right, not copied.
		lstBroadcasters = right.lstBroadcasters;
	}

	/**
	 * Stands in for the playing program while the album's programs load.
	 */
	public OnDemandProgramNode geOnDemandProgramTempNode() {
		// Built once; its albumId and categoryId are those of the first call and do not follow
		// later updates.
		if (programNodeTemp == null) {
			programNodeTemp = new OnDemandProgramNode();
			programNodeTemp.title = "节目加载中";
			programNodeTemp.programId = "0";
			programNodeTemp.albumId = albumId;
			programNodeTemp.categoryId = categoryId;
			programNodeTemp.parent = this;
		}
		return programNodeTemp;
	}

	public OnDemandProgramNode getOnDemandProgramNodeByProgramId(String programId) {
		if (programId == null)
			return null;
		// Looks up by this node's albumId.
		return AlbumProgramCache.getInstance().getProgram(albumId, programId);
	}
}
