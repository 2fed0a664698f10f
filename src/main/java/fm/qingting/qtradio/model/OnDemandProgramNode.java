/*
 * Data of one on-demand program, plus the URLs to fetch it, built from its transcode path and the
 * best data centres.
 */
package fm.qingting.qtradio.model;

import java.util.List;

/**
 * One program (episode or chapter) of an album. Its parent is the AlbumNode, or the download node
 * for a downloaded program.
 */
public class OnDemandProgramNode extends Node {
	public String programId;
	public String title;
	public String albumId;
	public String categoryId;
	public String broadcast_time;
	// epoch seconds, as text
	public String updatetime;
	// null, or "DownloadProgram" for a downloaded copy
	public String type;
	public String mTranscode;
	// seconds
	public int duration;
	public DownloadInfo downloadInfo;

	public OnDemandProgramNode() {
		nodeName = "ondemandprogram";
	}

	public int getDuration() {
		return duration;
	}

	/**
	 * The program's media at the best data centres, ";;" after each URL, as ChannelNode builds
	 * its stream URLs.
	 */
	public String getSourceUrls() {
		String urls = "";
		if (mTranscode == null)
			return urls;
		List<String> hosts = InfoManager.getInstance().getBestDataCenterByName(
				"transcodeCenterList", "hls");
		if (hosts != null) {
			for (String host : hosts)
				urls += "http://" + host + mTranscode + "?deviceId="
						+ InfoManager.getInstance().getDeviceId() + ";;";
		}
		return urls;
	}
}
