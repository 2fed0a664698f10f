/*
 * Holds the server's map of data centres and a filtered copy used for lookups, and stores or
 * restores the map through DataManager. pkBestDataCenter must run after mapDataCenter changes,
 * since getBestDataCenterByName reads only the derived map. That map starts empty.
 */
package fm.qingting.qtradio.model;

import fm.qingting.framework.data.DataManager;
import fm.qingting.framework.data.Result;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The server's data centres: centre name (e.g. "transcodeCenterList") to service (e.g. "hls") to
 * the hosts ("host:port") that offer it, in the server's order of preference.
 */
public class DataCenter {
	/**
	 * Public, so it is filled from server data; restoreFromDB may replace it.
	 */
	public Map<String, Map<String, List<String>>> mapDataCenter = new HashMap<String, Map<String, List<String>>>();
	/**
	 * Rebuilt only by pkBestDataCenter.
	 */
	private transient Map<String, Map<String, List<String>>> mapBestDataCenter = new HashMap<String, Map<String, List<String>>>();

	public DataCenter() {
	}

	/**
	 * Chooses the hosts to use for each centre and service: those the server lists, without
	 * empty entries.
	 */
	public void pkBestDataCenter() {
		// Built in a new map and assigned whole at the end, replacing the previous result.
		Map<String, Map<String, List<String>>> best = new HashMap<String, Map<String, List<String>>>();
		if (mapDataCenter != null) {
			for (Map.Entry<String, Map<String, List<String>>> center : mapDataCenter.entrySet()) {
				Map<String, List<String>> services = new HashMap<String, List<String>>();
				if (center.getValue() != null) {
					for (Map.Entry<String, List<String>> service : center.getValue().entrySet()) {
						List<String> hosts = new ArrayList<String>();
						if (service.getValue() != null) {
							for (String host : service.getValue()) {
								// Keeps the server's order; a service whose hosts are all null or
								// empty maps to an empty list, not to null.
								if (host != null && !host.equals(""))
									hosts.add(host);
							}
						}
						services.put(service.getKey(), hosts);
					}
				}
				best.put(center.getKey(), services);
			}
		}
		mapBestDataCenter = best;
	}

	/**
	 * null for an unknown centre or service; an empty list means the service is listed but has no
	 * usable host.
	 */
	public List<String> getBestDataCenterByName(String center, String service) {
		Map<String, List<String>> services = mapBestDataCenter.get(center);
		if (services == null)
			return null;
		return services.get(service);
	}

	public void saveToDB() {
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("node", this);
		// Passes this object to DataManager under "node", with request type
		// delinsertdb_data_center.
		DataManager.getInstance().getData("delinsertdb_data_center", null, param);
	}

	/**
	 * Takes the stored centres while none have arrived from the server.
	 */
	@SuppressWarnings("unchecked")
	public void restoreFromDB() {
		// Data already received wins; the store is only a fallback.
		if (mapDataCenter != null && mapDataCenter.size() > 0)
			return;
		Result result = DataManager.getInstance().getData("getdb_data_center", null, null).getResult();
		if (result == null || !result.getSuccess() || result.getData() == null)
			return;
		List<Object> lst = (List<Object>) result.getData();
		// Uses only the first stored record, and only when that record has a map.
		if (lst.size() > 0 && ((DataCenter) lst.get(0)).mapDataCenter != null) {
			mapDataCenter = ((DataCenter) lst.get(0)).mapDataCenter;
			// Rebuilds the lookup map, so getBestDataCenterByName sees the restored hosts.
			pkBestDataCenter();
		}
	}
}
