package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

/**
 * STAND-IN for the app's API server, its media and image hosts and the play-log collector, on
 * 127.0.0.1 (named in the README). It answers every request type the app sends from its data file,
 * stubs/stubserver/stubdata.json (read relative to the working directory), computing each answer
 * from the request's params. start(port) / stop(); port 0 takes any free port (getPort()). A run
 * points the app at it through the "api_url" setting (res/raw/serverconfig: port 8765).
 *
 * Wire format (the app's side is fm.qingting.qtradio.data.ApiParser):
 * - GET /api/<request type>?<params> answers 200 with JSON, 404 for an unknown type or id.
 * - JSON objects carry node fields under the nodes' own names; where the app declares a field or a
 *   list as a plain Node, "nodeName" names the kind ("channel", "album", "program",
 *   "ondemandprogram", "category", "promptcategory", "subcategory", "recommendItem",
 *   "radiochannel", "broadcaster"). Arrays are lists, in order.
 * - Schedules: {"meta":{channelId, mTranscode, channelStatus}, "mLstProgramsScheduleNodes":
 *   [{"dayOfWeek":n, "mLstPrograms":[programs]}]}; content_category: {"id": live node id}.
 * - Paged lists honour curpage (from 1) and pagesize.
 * Media: GET /media/... answers a short WAV (live streams /media/live/<channel>.wav, replays
 * /media/replay/<channel>/<program>.wav, episodes /media/vod/<album>/<program>.wav); GET
 * /img/<name>.png a small PNG. POST /playlog (form fields type, content) answers 200 and keeps
 * and prints the batch (getPlayLogs()).
 */
public class StubApiServer {
	private static final String DATA_FILE = "stubs/stubserver/stubdata.json";
	private static HttpServer server;
	private static ExecutorService executor;
	private static JSONObject data;
	private static byte[] wav;
	private static final List<String> playLogs = new ArrayList<String>();
	/**
	 * Counters for check-ins and flowers; neither stop nor start clears them, so totals carry over
	 * restarts within one JVM.
	 */
	private static final Map<String, Integer> counts = new HashMap<String, Integer>();
	private static final Map<String, String> profile = new HashMap<String, String>();

	public static synchronized int start(int port) throws IOException {
		stop();
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		String host = "127.0.0.1:" + server.getAddress().getPort();
		String text = new String(Files.readAllBytes(Paths.get(DATA_FILE)), StandardCharsets.UTF_8);
		data = JSON.parseObject(text.replace("{host}", host));
		wav = makeWav();
		executor = Executors.newCachedThreadPool();
		server.setExecutor(executor);
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				serve(exchange);
			}
		});
		server.start();
		return getPort();
	}

	public static synchronized void stop() {
		if (server != null) {
			server.stop(0);
			executor.shutdownNow();
			server = null;
		}
	}

	public static synchronized int getPort() {
		return server == null ? -1 : server.getAddress().getPort();
	}

	/** The "content" of each play-log batch received, in order. */
	public static List<String> getPlayLogs() {
		synchronized (playLogs) {
			return new ArrayList<String>(playLogs);
		}
	}

	private static void serve(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		try {
			if (path.startsWith("/api/")) {
				Object answer = answer(path.substring(5), query(exchange.getRequestURI().getRawQuery()));
				if (answer == null)
					send(exchange, 404, "text/plain", new byte[0]);
				else
					send(exchange, 200, "application/json; charset=utf-8", JSON.toJSONString(answer,
							SerializerFeature.DisableCircularReferenceDetect).getBytes(StandardCharsets.UTF_8));
			} else if (path.startsWith("/media/")) {
				// Every media path gets the same three-second tone; the channel, program and album
				// named in the path are ignored.
				send(exchange, 200, "audio/wav", wav);
			} else if (path.startsWith("/img/") && path.endsWith(".png")) {
				String name = path.substring(5, path.length() - 4);
				// Only the name picks the image: names starting with banner get 480 by 200, all
				// others 100 by 100, and the name's hash sets the single colour.
				send(exchange, 200, "image/png", makePng(name.startsWith("banner") ? 480 : 100,
						name.startsWith("banner") ? 200 : 100, name.hashCode()));
			} else if (path.equals("/playlog") && exchange.getRequestMethod().equals("POST")) {
				Map<String, String> form = query(new String(readAll(exchange.getRequestBody()),
						StandardCharsets.UTF_8));
				synchronized (playLogs) {
					// A batch is only kept in memory and printed; its type is not stored, and a
					// body without a content field adds null.
					playLogs.add(form.get("content"));
				}
				System.out.println("stub playlog " + form.get("type") + ": " + form.get("content"));
				send(exchange, 200, "text/plain", new byte[0]);
			} else {
				send(exchange, 404, "text/plain", new byte[0]);
			}
		} catch (Exception e) {
			e.printStackTrace();
			send(exchange, 500, "text/plain", new byte[0]);
		}
	}

	private static Object answer(String type, Map<String, String> p) {
		String id = p.get("id");
		switch (type) {
		case "get_datacenter_list":
			return object("mapDataCenter", data.get("dataCenters"));
		case "get_ip_location":
			return data.get("location");
		case "recommend_frontpage":
			return frontPage(p.get("location"));
		case "content_configure":
			return data.get("configure");
		case "content_category":
			return object("id", data.getString("liveId"));
		case "live_category":
			return categories("liveCategories", id, "category");
		case "live_sub_category":
			return categories("subCategories", id, "subcategory");
		case "virtual_category_list":
			return categories("virtualCategories", null, "category");
		case "virtual_dimension_list": {
			JSONArray dimensions = categories("dimensions", id, "subcategory");
			for (Object o : dimensions) {
				JSONArray channels = new JSONArray();
				for (Object channelId : (JSONArray) ((JSONObject) o).remove("channels"))
					channels.add(channel((String) channelId, null));
				((JSONObject) o).put("mLstChannelNodes", channels);
			}
			return dimensions;
		}
		case "live_channels":
		case "virtual_channels_list":
		case "search_virtual": {
			JSONArray list = new JSONArray();
			for (Object o : data.getJSONArray("channels")) {
				JSONObject c = (JSONObject) o;
				if (type.equals("live_channels") ? c.getIntValue("channelType") == 0
						&& c.getString("categoryId").equals(id) : c.getIntValue("channelType") == 1
						&& (p.get("k") == null || c.getString("name").contains(p.get("k"))))
					list.add(channel(c.getString("channelId"), null));
			}
			return page(list, p);
		}
		case "get_livechannel_info":
			return channel(id, null);
		case "get_virtualchannel_info":
			// An empty catid counts as none, so the channel falls back to its own category or to
			// the first dimension that lists it.
			return channel(id, p.get("catid") == null || p.get("catid").equals("") ? null : p.get("catid"));
		case "get_album_info":
			return album(id);
		case "album_list": {
			JSONArray list = new JSONArray();
			for (Object o : data.getJSONArray("albums")) {
				if (((JSONObject) o).getString("categoryId").equals(id))
					list.add(album(((JSONObject) o).getString("albumId")));
			}
			return page(list, p);
		}
		case "ondemand_program":
			return find("albums", "albumId", id) == null ? null : page(episodes(find("albums", "albumId", id)), p);
		case "programs_schedule_by_day":
			return daySchedule(id, p.get("day"));
		case "virtual_programs_schedule":
			return virtualSchedule(id, p);
		case "recommend_channel":
		case "recommend_novel":
		case "recommend_podcast":
			// The three recommend types answer alike, picking banners by id alone; an id with no
			// banner list gives an empty list, not a 404.
			return items(data.getJSONObject("banners").getJSONArray(id), null);
		case "recommend_for_specific_category":
			return items(data.getJSONObject("categoryRecommends").getJSONArray(id), id);
		case "get_current_playing_programs": {
			JSONArray list = new JSONArray();
			for (String channelId : p.get("ids").split(",")) {
				JSONObject program = programAt(channelId, Long.parseLong(p.get("current_time")));
				if (program != null)
					list.add(program);
			}
			return list;
		}
		case "current_program_topics": {
			JSONArray list = new JSONArray();
			for (Object o : data.getJSONArray("topics")) {
				if (((JSONObject) o).getString("channelId").equals(id))
					list.add(o);
			}
			JSONObject program = programAt(id, Long.parseLong(p.get("current_time")));
			if (program != null && program.getString("topic") != null) {
				JSONObject topic = object("topic", program.getString("topic"));
				topic.put("type", "program");
				topic.put("programId", program.getString("programId"));
				topic.put("channelId", id);
				topic.put("startTime", program.getLongValue("absoluteStartTime"));
				topic.put("endTime", program.getLongValue("absoluteEndTime"));
				list.add(topic);
			}
			return list;
		}
		case "get_checkin_status":
		case "set_checkin_status": {
			String key = "checkin/" + p.get("pid") + "/" + p.get("name");
			if (type.startsWith("set"))
				count(key, 1);
			JSONObject checkIn = object("name", p.get("name"));
			// Each set adds one for the pid and name pair, whoever sends it, and get only reads
			// the running total.
			checkIn.put("totalnum", count(key, 0));
			return checkIn;
		}
		case "get_dj_flowers":
		case "set_dj_flowers": {
			String key = "flowers/" + id;
			JSONObject flowers = object("id", id);
			// Flowers are a per-id in-memory total: set adds diggcount, get adds zero, and both
			// return the total.
			flowers.put("count", count(key, type.startsWith("set") ? Integer.parseInt(p.get("diggcount")) : 0));
			return flowers;
		}
		case "get_ringtone_list":
			return data.get("ringtones");
		case "activity_list":
			return items(data.getJSONArray("activities"), null);
		case "get_freq_channels": {
			JSONObject info = object("nodeName", "freqchannelinfo");
			info.put("channels", data.get("radio"));
			return info;
		}
		case "get_radio_info": {
			JSONArray list = new JSONArray();
			for (String freq : p.get("freq").split(",")) {
				for (Object o : data.getJSONArray("radio")) {
					JSONObject r = (JSONObject) o;
					String city = r.getString("city");
					if (r.getString("freq").equals(freq) && (city == null || city.equals(p.get("city")))) {
						JSONObject radio = object("nodeName", "radiochannel");
						radio.put("freq", freq);
						radio.put("channelId", r.getString("channelId"));
						radio.put("channelName", find("channels", "channelId", r.getString("channelId")).getString("name"));
						list.add(radio);
					}
				}
			}
			return list;
		}
		case "get_new_version_collection": {
			JSONArray list = new JSONArray();
			for (String albumId : p.get("ids").split(",")) {
				JSONObject a = find("albums", "albumId", albumId);
				if (a != null && a.getString("newChannelId") != null)
					list.add(channel(a.getString("newChannelId"), null));
			}
			return list;
		}
		case "update_profile_value":
			synchronized (profile) {
				// Profile values are only stored; no request reads them back, and the answer is
				// always an empty object.
				profile.put(p.get("key"), p.get("value"));
			}
			return new JSONObject();
		default:
			return null;
		}
	}

	// ----------------------------------------- nodes -----------------------------------------

	private static JSONObject object(String key, Object value) {
		JSONObject object = new JSONObject();
		object.put(key, value);
		return object;
	}

	private static JSONObject find(String list, String key, String value) {
		for (Object o : data.getJSONArray(list)) {
			if (((JSONObject) o).getString(key).equals(value))
				return (JSONObject) o;
		}
		return null;
	}

	private static synchronized int count(String key, int add) {
		Integer n = counts.get(key);
		n = (n == null ? 0 : n) + add;
		counts.put(key, n);
		return n;
	}

	/** The entries of a category list under parentId (all of them for null), id = categoryId. */
	private static JSONArray categories(String list, String parentId, String nodeName) {
		JSONArray result = new JSONArray();
		for (Object o : data.getJSONArray(list)) {
			JSONObject c = (JSONObject) ((JSONObject) o).clone();
			if (parentId != null && !parentId.equals(c.getString("parentId")))
				continue;
			c.put("nodeName", nodeName);
			c.put("categoryId", c.getString("id"));
			result.add(c);
		}
		return result;
	}

	/**
	 * A channel with its parent category: catId, else its own (a virtual channel's is the first
	 * dimension that lists it); null when unknown.
	 */
	private static JSONObject channel(String channelId, String catId) {
		JSONObject c = find("channels", "channelId", channelId);
		if (c == null)
			return null;
		for (Object d : data.getJSONArray("dimensions")) {
			if (catId == null && c.getString("categoryId") == null
					&& ((JSONObject) d).getJSONArray("channels").contains(channelId))
				catId = ((JSONObject) d).getString("id");
		}
		JSONObject channel = (JSONObject) c.clone();
		channel.remove("schedule");
		channel.remove("episodes");
		channel.put("nodeName", "channel");
		if (catId != null)
			channel.put("categoryId", catId);
		channel.put("parentId", channel.getString("categoryId"));
		if (c.getIntValue("channelType") == 0) {
			channel.put("mTranscode", "/media/live/" + channelId + ".wav");
		} else {
			JSONArray programs = virtualPrograms(c);
			channel.put("programCnt", programs.size());
			int onAir = programs.size() - c.getJSONObject("episodes").getIntValue("upcoming") - 1;
			channel.put("latestProgramName", ((JSONObject) programs.get(onAir)).getString("title"));
		}
		return channel;
	}

	private static JSONObject album(String albumId) {
		JSONObject a = find("albums", "albumId", albumId);
		if (a == null)
			return null;
		JSONObject album = (JSONObject) a.clone();
		album.remove("episodes");
		album.remove("newChannelId");
		album.put("nodeName", "album");
		album.put("parentId", album.getString("categoryId"));
		album.put("programCnt", a.getJSONObject("episodes").getIntValue("count"));
		return album;
	}

	/** An album's episodes: a podcast's newest first, a novel's in reading order. */
	private static JSONArray episodes(JSONObject album) {
		JSONObject e = album.getJSONObject("episodes");
		int count = e.getIntValue("count");
		long today = dayStart(System.currentTimeMillis() / 1000, 0);
		boolean podcast = "0".equals(album.getString("is_novel"));
		JSONArray list = new JSONArray();
		for (int k = 0; k < count; k++) {
			int i = podcast ? count - k : k + 1;
			String programId = String.valueOf(album.getIntValue("albumId") * 100000 + i);
			JSONObject program = object("nodeName", "ondemandprogram");
			program.put("programId", programId);
			program.put("title", String.format(e.getString("title"), i));
			program.put("albumId", album.getString("albumId"));
			program.put("categoryId", album.getString("categoryId"));
			program.put("duration", e.getIntValue("duration"));
			// Update times are made up: the newest episode is dated today's midnight and each
			// older one a day earlier, e.g. with count 5 episode 3 gets today minus 2 days;
			// broadcast_time is always 00:00.
			program.put("updatetime", String.valueOf(today - (count - i) * 86400L));
			program.put("broadcast_time", "00:00");
			program.put("mTranscode", "/media/vod/" + album.getString("albumId") + "/" + programId + ".wav");
			list.add(program);
		}
		return list;
	}

	private static JSONArray items(JSONArray list, String categoryId) {
		JSONArray result = new JSONArray();
		for (Object o : list == null ? new JSONArray() : list) {
			JSONObject item = (JSONObject) ((JSONObject) o).clone();
			item.put("nodeName", "recommendItem");
			if (categoryId != null)
				item.put("categoryId", categoryId);
			if (item.containsKey("channel"))
				item.put("mNode", channel((String) item.remove("channel"), null));
			if (item.containsKey("album"))
				item.put("mNode", album((String) item.remove("album")));
			result.add(item);
		}
		return result;
	}

	/** The local channel is the first of the region's live sub-category, when a location is sent. */
	private static JSONObject frontPage(String location) {
		JSONObject page = object("mLstShowNodes", items(data.getJSONObject("frontpage").getJSONArray("show"), null));
		page.put("mFakeCategoryNodes", data.getJSONObject("frontpage").get("fake"));
		if (location != null && !location.equals("")) {
			for (Object s : data.getJSONArray("subCategories")) {
				if (!((JSONObject) s).getString("name").startsWith(location))
					continue;
				for (Object o : data.getJSONArray("channels")) {
					if (((JSONObject) s).getString("id").equals(((JSONObject) o).getString("categoryId"))) {
						page.put("mLocalChannelNode", channel(((JSONObject) o).getString("channelId"), null));
						return page;
					}
				}
			}
		}
		return page;
	}

	private static JSONArray page(JSONArray list, Map<String, String> p) {
		int size = p.get("pagesize") == null ? list.size() : Integer.parseInt(p.get("pagesize"));
		int from = p.get("curpage") == null ? 0 : (Integer.parseInt(p.get("curpage")) - 1) * size;
		JSONArray result = new JSONArray();
		for (int i = Math.max(from, 0); i < list.size() && i < from + size; i++)
			result.add(list.get(i));
		return result;
	}

	// --------------------------------------- schedules ---------------------------------------

	/** Epoch seconds of the midnight `days` days after the day of sec. */
	private static long dayStart(long sec, int days) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(sec * 1000);
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		c.add(Calendar.DAY_OF_MONTH, days);
		return c.getTimeInMillis() / 1000;
	}

	private static String hhmm(long sec) {
		return new SimpleDateFormat("HH:mm").format(new Date(sec * 1000));
	}

	private static JSONObject program(JSONObject channel, int uniqueId, String title, long start, long end) {
		JSONObject program = object("nodeName", "program");
		program.put("programId", String.valueOf(uniqueId));
		program.put("uniqueId", uniqueId);
		program.put("title", title);
		program.put("broadcastTime", hhmm(start));
		program.put("broadcastEndTime", hhmm(end));
		program.put("broadcastDuration", (int) (end - start));
		program.put("absoluteStartTime", start);
		program.put("absoluteEndTime", end);
		program.put("programType", "program");
		// Every program is marked available, past or future.
		program.put("available", true);
		program.put("updateTime", start);
		program.put("belongChannelId", channel.getIntValue("channelId"));
		program.put("belongChannelName", channel.getString("name"));
		program.put("from", channel.getString("name"));
		program.put("mTranscode", "/media/replay/" + channel.getString("channelId") + "/" + uniqueId + ".wav");
		return program;
	}

	/** A live channel's programs on the day that starts at midnight (epoch seconds). */
	private static JSONArray programsOfDay(JSONObject channel, long midnight) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(midnight * 1000);
		int dayOfWeek = c.get(Calendar.DAY_OF_WEEK);
		JSONArray list = new JSONArray();
		for (Object o : data.getJSONObject("schedules").getJSONArray(channel.getString("schedule"))) {
			JSONObject t = (JSONObject) o;
			if (t.containsKey("days") && !t.getJSONArray("days").contains(dayOfWeek))
				continue;
			String[] from = t.getString("start").split(":");
			String[] to = t.getString("end").split(":");
			long start = midnight + Integer.parseInt(from[0]) * 3600 + Integer.parseInt(from[1]) * 60;
			long end = midnight + Integer.parseInt(to[0]) * 3600 + Integer.parseInt(to[1]) * 60;
			int uniqueId = channel.getIntValue("channelId") * 100000 + c.get(Calendar.DAY_OF_YEAR) * 100 + list.size();
			JSONObject program = program(channel, uniqueId, t.getString("title"), start, end);
			if (t.containsKey("mLstBroadcasters"))
				program.put("mLstBroadcasters", t.get("mLstBroadcasters"));
			if (t.containsKey("topic"))
				program.put("topic", t.get("topic"));
			list.add(program);
		}
		return list;
	}

	/** The schedule of the given days (Calendar numbers, each taken within three days of today). */
	private static JSONObject daySchedule(String channelId, String days) {
		JSONObject channel = find("channels", "channelId", channelId);
		if (channel == null || channel.getIntValue("channelType") != 0)
			return null;
		long now = System.currentTimeMillis() / 1000;
		int today = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
		JSONArray list = new JSONArray();
		for (String day : (days == null || days.equals("") ? String.valueOf(today) : days).split(",")) {
			// Days fold into a window from three days back to three ahead, so a weekday always
			// means one date: with today Tuesday (3), day 1 gives offset -2 and day 6 gives +3.
			int offset = (Integer.parseInt(day.trim()) - today + 10) % 7 - 3;
			JSONObject node = object("dayOfWeek", Integer.parseInt(day.trim()));
			node.put("mLstPrograms", programsOfDay(channel, dayStart(now, offset)));
			list.add(node);
		}
		JSONObject meta = object("channelId", channelId);
		meta.put("mTranscode", "/media/live/" + channelId + ".wav");
		// The channel status is fixed at 1 for every live channel.
		meta.put("channelStatus", 1);
		JSONObject schedule = object("meta", meta);
		schedule.put("mLstProgramsScheduleNodes", list);
		return schedule;
	}

	/** The live program of a channel at sec, or null. */
	private static JSONObject programAt(String channelId, long sec) {
		JSONObject channel = find("channels", "channelId", channelId);
		if (channel == null || channel.getIntValue("channelType") != 0)
			return null;
		for (Object o : programsOfDay(channel, dayStart(sec, 0))) {
			JSONObject program = (JSONObject) o;
			if (program.getLongValue("absoluteStartTime") <= sec && sec < program.getLongValue("absoluteEndTime"))
				return program;
		}
		return null;
	}

	/**
	 * A virtual channel's episodes in time order: one on air now (its slot of `duration` seconds),
	 * `upcoming` after it, the rest before it.
	 */
	private static JSONArray virtualPrograms(JSONObject channel) {
		JSONObject e = channel.getJSONObject("episodes");
		int count = e.getIntValue("count");
		int duration = e.getIntValue("duration");
		// Slots are aligned to multiples of duration since the epoch, so the on-air episode
		// changes every duration seconds and the whole list moves along with the clock.
		long slot = System.currentTimeMillis() / 1000 / duration * duration;
		int onAir = count - e.getIntValue("upcoming");
		JSONArray list = new JSONArray();
		for (int i = 1; i <= count; i++) {
			long start = slot + (long) (i - onAir) * duration;
			list.add(program(channel, channel.getIntValue("channelId") * 100000 + i,
					String.format(e.getString("title"), i), start, start + duration));
		}
		return list;
	}

	private static JSONObject virtualSchedule(String channelId, Map<String, String> p) {
		JSONObject channel = find("channels", "channelId", channelId);
		if (channel == null || channel.getIntValue("channelType") != 1)
			return null;
		JSONObject day = object("dayOfWeek", Calendar.getInstance().get(Calendar.DAY_OF_WEEK));
		day.put("mLstPrograms", page(virtualPrograms(channel), p));
		JSONArray days = new JSONArray();
		days.add(day);
		JSONObject meta = object("channelId", channelId);
		meta.put("channelStatus", 1);
		JSONObject schedule = object("meta", meta);
		schedule.put("mLstProgramsScheduleNodes", days);
		return schedule;
	}

	// ------------------------------------------ http ------------------------------------------

	private static Map<String, String> query(String query) throws IOException {
		Map<String, String> map = new HashMap<String, String>();
		if (query == null || query.equals(""))
			return map;
		for (String pair : query.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0)
				map.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
						URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
		}
		return map;
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		for (int n; (n = in.read(buffer)) > 0;)
			out.write(buffer, 0, n);
		return out.toByteArray();
	}

	private static void send(HttpExchange exchange, int status, String contentType, byte[] body)
			throws IOException {
		readAll(exchange.getRequestBody());
		exchange.getResponseHeaders().set("Content-Type", contentType);
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	// ----------------------------------------- media -----------------------------------------

	/** Three seconds of a 440 Hz tone, 8 kHz 16-bit mono. */
	private static byte[] makeWav() {
		int rate = 8000, samples = rate * 3;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.writeBytes("RIFF".getBytes());
		le(out, 36 + samples * 2, 4);
		out.writeBytes("WAVEfmt ".getBytes());
		le(out, 16, 4);
		le(out, 1, 2);
		le(out, 1, 2);
		le(out, rate, 4);
		le(out, rate * 2, 4);
		le(out, 2, 2);
		le(out, 16, 2);
		out.writeBytes("data".getBytes());
		le(out, samples * 2, 4);
		for (int i = 0; i < samples; i++)
			le(out, (int) (8000 * Math.sin(2 * Math.PI * 440 * i / rate)), 2);
		return out.toByteArray();
	}

	private static void le(ByteArrayOutputStream out, int value, int bytes) {
		for (int i = 0; i < bytes; i++)
			out.write(value >> (8 * i));
	}

	/** A one-colour RGB PNG. */
	private static byte[] makePng(int width, int height, int color) throws IOException {
		ByteArrayOutputStream raw = new ByteArrayOutputStream();
		DeflaterOutputStream deflate = new DeflaterOutputStream(raw);
		for (int y = 0; y < height; y++) {
			deflate.write(0);
			for (int x = 0; x < width; x++) {
				deflate.write(0x40 | (color >> 16) & 0x7f);
				deflate.write(0x40 | (color >> 8) & 0x7f);
				deflate.write(0x40 | color & 0x7f);
			}
		}
		deflate.close();
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		png.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n' });
		ByteArrayOutputStream header = new ByteArrayOutputStream();
		be(header, width);
		be(header, height);
		header.write(new byte[] { 8, 2, 0, 0, 0 });
		chunk(png, "IHDR", header.toByteArray());
		chunk(png, "IDAT", raw.toByteArray());
		chunk(png, "IEND", new byte[0]);
		return png.toByteArray();
	}

	private static void chunk(ByteArrayOutputStream png, String type, byte[] body) {
		be(png, body.length);
		CRC32 crc = new CRC32();
		crc.update(type.getBytes());
		crc.update(body);
		png.writeBytes(type.getBytes());
		png.writeBytes(body);
		be(png, (int) crc.getValue());
	}

	private static void be(ByteArrayOutputStream out, int value) {
		for (int i = 3; i >= 0; i--)
			out.write(value >> (8 * i));
	}
}
