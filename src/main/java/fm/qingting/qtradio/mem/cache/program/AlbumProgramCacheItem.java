/*
 * A cache entry for one album's programs, holding the album's identity and kind and the checks
 * that decide whether the list is complete or longer than it needs to be. programList is public
 * and may be null; every check treats null as not complete and not oversized.
 */
package fm.qingting.qtradio.mem.cache.program;

import fm.qingting.qtradio.model.OnDemandProgramNode;

import java.util.List;

/**
 * The programs of one album held by the cache. count is the album's full number of programs;
 * partCount, when set, is how many of them a partial entry was asked to hold.
 */
public class AlbumProgramCacheItem {
	// AlbumNode.ContentType of a novel; any other value is a podcast
	private static final int CONTENT_NOVEL = 2;
	// programs a podcast keeps when trimmed
	private static final int KEPT_PROGRAMS = 2;

	/**
	 * May hold fewer programs than count.
	 */
	public List<OnDemandProgramNode> programList;
	private String albumId;
	private String albumType;
	private int contentType;
	private int count;
	private int partCount;

	public void setAlbumId(String albumId) {
		this.albumId = albumId;
	}

	public String getAlbumId() {
		return albumId;
	}

	public void setAlbumType(String albumType) {
		this.albumType = albumType;
	}

	public String getAlbumType() {
		return albumType;
	}

	public void setContentType(int contentType) {
		this.contentType = contentType;
	}

	public int getContentType() {
		return contentType;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public void setPartCount(int partCount) {
		this.partCount = partCount;
	}

	public boolean isNovel() {
		return contentType == CONTENT_NOVEL;
	}

	public boolean isPodcast() {
		// Anything not marked as a novel, including a contentType of 0, counts as a podcast.
		return !isNovel();
	}

	public boolean containAllProgram() {
		// With count 0, any non-null list, even an empty one, counts as complete.
		return programList != null && programList.size() >= count;
	}

	public boolean hasMoreThanNeeded() {
		// partCount 0 means no partial request, so the podcast limit applies: a list of 3 with
		// partCount 0 exceeds 2 and gives true, and with partCount 5 it gives false.
		int needed = partCount > 0 ? partCount : KEPT_PROGRAMS;
		return programList != null && programList.size() > needed;
	}

	public OnDemandProgramNode getProgram(String programId) {
		if (programList == null || programId == null)
			return null;
		for (OnDemandProgramNode program : programList) {
			// Matches ignoring case; the first match wins.
			if (programId.equalsIgnoreCase(program.programId))
				return program;
		}
		return null;
	}
}
