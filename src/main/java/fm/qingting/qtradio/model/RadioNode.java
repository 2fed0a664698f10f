/*
 * Keeps the stations the FM tuner finds and the names the server gives them, stored under the
 * current city. loadRadioNodes fills the list from a scan and saves it at the end. loadRadioInfo
 * sends the frequencies to InfoManager. updateRadioInfo later copies ids and names onto the
 * matching stations, saves them and notifies the listener. restoreFromDBByCity sets the city that
 * both save methods use as their key.
 */
package fm.qingting.qtradio.model;

import fm.qingting.framework.data.DataManager;
import fm.qingting.framework.data.Result;
import fm.qingting.qtradio.fmdriver.FMManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The FM radio: the stations the tuner found (RadioChannelNodes), stored per city.
 */
public class RadioNode extends Node {
	public interface IRadioEventListener {
		// "RRAC": a station was found, "RRACC": the scan is over, "RRI": the station names arrived
		public void onRadioNotification(String event);
	}

	/**
	 * Used by addDefaultNode when the list is empty.
	 */
	private static final String DEFAULT_FREQ = "87500";

	public String mTitle = "收音机";
	public List<Node> mLstChannelNodes = new ArrayList<Node>();
	private transient String mCity;
	private transient Node mFreqChannelInfo;
	private transient IRadioEventListener mInfoListener;

	public RadioNode() {
		nodeName = "radio";
	}

	/**
	 * freq must be a decimal integer string, otherwise Integer.valueOf throws. For example,
	 * "87500" becomes 87500 / 1000.0f, which gives the name "87.5".
	 */
	private RadioChannelNode newChannel(String freq) {
		RadioChannelNode channel = new RadioChannelNode();
		channel.freq = freq;
		channel.channelName = String.valueOf(Integer.valueOf(freq) / 1000.0f);
		channel.parent = this;
		return channel;
	}

	/**
	 * Scans the band. The stations found replace the list.
	 */
	public void loadRadioNodes(final IRadioEventListener listener) {
		// The old list is cleared before the scan starts, so it stays empty or partial until
		// onScanFinished. Stations are appended in the order the scanner reports them.
		mLstChannelNodes.clear();
		FMManager.getInstance().scan(new FMManager.IScanListener() {
			@Override
			public void onStationFound(int freq) {
				mLstChannelNodes.add(newChannel(String.valueOf(freq)));
				if (listener != null)
					listener.onRadioNotification("RRAC");
			}

			@Override
			public void onScanFinished() {
				// The list is saved once, at the end of the scan, not after each station.
				saveToDB();
				if (listener != null)
					listener.onRadioNotification("RRACC");
			}
		});
	}

	/**
	 * Asks for the names of the stations in the list; the listener hears "RRI" when they arrive.
	 */
	public void loadRadioInfo(IRadioEventListener listener) {
		// The listener is kept even when the list is empty, so an "RRI" from a later
		// updateRadioInfo still reaches it.
		mInfoListener = listener;
		if (mLstChannelNodes.size() == 0)
			return;
		// Builds a comma-separated list of frequencies, such as "87500,101700" for two stations.
		// Every list entry must be a RadioChannelNode.
		StringBuilder freqs = new StringBuilder();
		for (Node node : mLstChannelNodes) {
			if (freqs.length() > 0)
				freqs.append(',');
			freqs.append(((RadioChannelNode) node).freq);
		}
		InfoManager.getInstance().loadRadioInfo(freqs.toString());
	}

	/**
	 * Matches on freq, ignoring case, and skips entries that are not RadioChannelNodes or have no
	 * freq. Every station with a matching freq takes the id and name, while stations without a
	 * match keep their old values. The list is saved and the info listener told even when nothing
	 * matched.
	 */
	public void updateRadioInfo(List<Node> lstNodes) {
		for (Node info : lstNodes) {
			if (!(info instanceof RadioChannelNode) || ((RadioChannelNode) info).freq == null)
				continue;
			for (Node node : mLstChannelNodes) {
				RadioChannelNode channel = (RadioChannelNode) node;
				if (((RadioChannelNode) info).freq.equalsIgnoreCase(channel.freq)) {
					channel.channelId = ((RadioChannelNode) info).channelId;
					channel.channelName = ((RadioChannelNode) info).channelName;
				}
			}
		}
		saveToDB();
		if (mInfoListener != null)
			mInfoListener.onRadioNotification("RRI");
	}

	/**
	 * Makes sure the list holds at least one station.
	 */
	public void addDefaultNode() {
		if (mLstChannelNodes.size() == 0)
			mLstChannelNodes.add(newChannel(DEFAULT_FREQ));
	}

	/**
	 * Before any city is set, all saves and restores share this one default key.
	 */
	private String cityKey() {
		return mCity != null ? mCity : "";
	}

	public void saveToDB() {
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("key", cityKey());
		param.put("nodes", mLstChannelNodes);
		// Sends the city key and the whole current list, so it always passes the full list.
		DataManager.getInstance().getData("delinsertdb_radio_node", null, param);
	}

	public void saveFreqChannelToDB() {
		if (mFreqChannelInfo == null)
			return;
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("key", cityKey());
		param.put("node", mFreqChannelInfo);
		DataManager.getInstance().getData("delinsertdb_freq_channels", null, param);
	}

	/**
	 * Switches to the stations stored for the city, if there are any.
	 */
	@SuppressWarnings("unchecked")
	public void restoreFromDBByCity(String city) {
		// The city switches before the lookup. Even when nothing is stored, later saves go under
		// the new city while the old stations stay in the list.
		mCity = city;
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("key", cityKey());
		Result result = DataManager.getInstance().getData("getdb_radio_node", null, param).getResult();
		if (result == null || !result.getSuccess())
			return;
		List<Node> lstNodes = (List<Node>) result.getData();
		// A failed or empty result keeps the current list instead of clearing it.
		if (lstNodes == null || lstNodes.size() == 0)
			return;
		for (Node node : lstNodes)
			node.parent = this;
		mLstChannelNodes = lstNodes;
	}

	@Override
	public void onNodeUpdated(Node node, String type) {
		if (node != null && type != null
				&& type.equalsIgnoreCase(InfoManager.INodeEventListener.ADD_FREQ_CHANNELS)) {
			// Kept so that saveFreqChannelToDB can store it under the current city, and on later
			// calls too.
			mFreqChannelInfo = node;
			saveFreqChannelToDB();
		}
	}
}
