/*
 * Converts the JSON body of an API answer into model objects by reflection, choosing the target
 * class from the request type. parse handles the special request types itself and otherwise hands
 * the parsed JSON to toObject. toObject recurses through arrays, objects and scalars and calls
 * fill to set each object's fields. Node lists come back with their prevSibling and nextSibling
 * links set in list order, and any conversion failure throws out of parse to the caller.
 */
package fm.qingting.qtradio.data;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import fm.qingting.qtradio.model.AlbumNode;
import fm.qingting.qtradio.model.BroadcasterNode;
import fm.qingting.qtradio.model.CategoryNode;
import fm.qingting.qtradio.model.ChannelNode;
import fm.qingting.qtradio.model.CheckInNode;
import fm.qingting.qtradio.model.DataCenter;
import fm.qingting.qtradio.model.FrontPageNode;
import fm.qingting.qtradio.model.Node;
import fm.qingting.qtradio.model.OnDemandProgramNode;
import fm.qingting.qtradio.model.ProgramNode;
import fm.qingting.qtradio.model.ProgramTopicNode;
import fm.qingting.qtradio.model.ProgramsScheduleListNode;
import fm.qingting.qtradio.model.ProgramsScheduleNode;
import fm.qingting.qtradio.model.QTLocation;
import fm.qingting.qtradio.model.RadioChannelNode;
import fm.qingting.qtradio.model.RecommendConfigureNode;
import fm.qingting.qtradio.model.RecommendItemNode;
import fm.qingting.qtradio.model.SubCategoryNode;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Turns the API server's answers into the nodes InfoManager.onRecvResult expects. The wire format,
 * which the stub API server (stubs/stubserver/StubApiServer.java) writes too:
 * - A request is an HTTP GET of api_url + request type, its params as the query. The answer is 200
 *   with a JSON body; any other status fails the request (304 as DATA_304).
 * - A JSON object becomes an object of the request type's class (TYPES): each key sets the field of
 *   the same name (text, numbers, booleans, lists, maps, objects). Where a field or a list is
 *   declared as Node, the object's "nodeName" picks the class (NODE_CLASSES; another name gives a
 *   plain Node of that name). A JSON array is a list, its Nodes linked as siblings in list order.
 * - programs_schedule_by_day and virtual_programs_schedule answer a ProgramsScheduleListNode:
 *   {"meta":{channelId, mTranscode, channelStatus}, "mLstProgramsScheduleNodes":[{"dayOfWeek":n,
 *   "mLstPrograms":[programs]}]}, its programs linked across the days in order.
 * - content_category answers {"id": the live node's id}; the result is that id.
 * - The other types (set_checkin_status, set_dj_flowers, get_dj_flowers, update_profile_value)
 *   give the parsed JSON.
 */
public class ApiParser {
	/**
	 * Maps each request type to the class its answer converts to; a type missing here returns the
	 * parsed JSON unchanged.
	 */
	private static final Map<String, Class<?>> TYPES = new HashMap<String, Class<?>>();
	/**
	 * Consulted only where the declared type is exactly Node. The keys are matched
	 * case-sensitively against nodeName, and promptcategory also yields a CategoryNode.
	 */
	private static final Map<String, Class<?>> NODE_CLASSES = new HashMap<String, Class<?>>();

	static {
		TYPES.put("get_datacenter_list", DataCenter.class);
		TYPES.put("get_ip_location", QTLocation.class);
		TYPES.put("recommend_frontpage", FrontPageNode.class);
		TYPES.put("content_configure", RecommendConfigureNode.class);
		TYPES.put("live_category", CategoryNode.class);
		TYPES.put("virtual_category_list", CategoryNode.class);
		TYPES.put("live_sub_category", SubCategoryNode.class);
		TYPES.put("virtual_dimension_list", SubCategoryNode.class);
		TYPES.put("live_channels", ChannelNode.class);
		TYPES.put("get_livechannel_info", ChannelNode.class);
		TYPES.put("get_virtualchannel_info", ChannelNode.class);
		TYPES.put("virtual_channels_list", ChannelNode.class);
		TYPES.put("search_virtual", ChannelNode.class);
		TYPES.put("get_album_info", AlbumNode.class);
		TYPES.put("album_list", AlbumNode.class);
		TYPES.put("ondemand_program", OnDemandProgramNode.class);
		TYPES.put("recommend_channel", RecommendItemNode.class);
		TYPES.put("recommend_novel", RecommendItemNode.class);
		TYPES.put("recommend_podcast", RecommendItemNode.class);
		TYPES.put("recommend_for_specific_category", RecommendItemNode.class);
		TYPES.put("activity_list", RecommendItemNode.class);
		TYPES.put("get_current_playing_programs", ProgramNode.class);
		TYPES.put("current_program_topics", ProgramTopicNode.class);
		TYPES.put("get_checkin_status", CheckInNode.class);
		TYPES.put("get_ringtone_list", BroadcasterNode.class);
		TYPES.put("get_radio_info", RadioChannelNode.class);
		TYPES.put("get_freq_channels", Node.class);
		TYPES.put("get_new_version_collection", Node.class);

		NODE_CLASSES.put("channel", ChannelNode.class);
		NODE_CLASSES.put("album", AlbumNode.class);
		NODE_CLASSES.put("program", ProgramNode.class);
		NODE_CLASSES.put("ondemandprogram", OnDemandProgramNode.class);
		NODE_CLASSES.put("category", CategoryNode.class);
		NODE_CLASSES.put("promptcategory", CategoryNode.class);
		NODE_CLASSES.put("subcategory", SubCategoryNode.class);
		NODE_CLASSES.put("recommendItem", RecommendItemNode.class);
		NODE_CLASSES.put("radiochannel", RadioChannelNode.class);
		NODE_CLASSES.put("broadcaster", BroadcasterNode.class);
	}

	public static Object parse(String type, String body) throws Exception {
		Object json = JSON.parse(body);
		// The special types are tested before TYPES, so adding them there would change nothing.
		if (type.equals("content_category"))
			return ((JSONObject) json).getString("id");
		if (type.equals("programs_schedule_by_day") || type.equals("virtual_programs_schedule")) {
			ProgramsScheduleListNode node = new ProgramsScheduleListNode(
					type.equals("virtual_programs_schedule") ? 1 : 0);
			fill(node, (JSONObject) json);
			// Links programs across day boundaries as well, replacing the null prevSibling that
			// each day's first program got from toObject. E.g. days [a, b] and [c] give a.next =
			// b, b.next = c and c.prev = b, while a.prev stays null.
			ProgramNode previous = null;
			for (ProgramsScheduleNode day : node.mLstProgramsScheduleNodes) {
				for (ProgramNode program : day.mLstPrograms) {
					program.prevSibling = previous;
					if (previous != null)
						previous.nextSibling = program;
					previous = program;
				}
			}
			return node;
		}
		Class<?> cls = TYPES.get(type);
		if (cls == null)
			return json;
		return toObject(json, cls);
	}

	/**
	 * Keys with no matching instance field are skipped. A JSON null leaves a primitive field at
	 * its current value, because Field.set with null on a primitive would throw.
	 */
	private static void fill(Object target, JSONObject object) throws Exception {
		for (Map.Entry<String, Object> entry : object.entrySet()) {
			Field field = findField(target.getClass(), entry.getKey());
			if (field == null)
				continue;
			Object value = toObject(entry.getValue(), field.getGenericType());
			if (value != null || !field.getType().isPrimitive())
				field.set(target, value);
		}
	}

	/**
	 * Walks from the class up through its superclasses, so a subclass's field wins over an
	 * inherited one of the same name, and a static field found first makes the key ignored.
	 * setAccessible lets private fields be set.
	 */
	private static Field findField(Class<?> cls, String name) {
		for (Class<?> c = cls; c != null && c != Object.class; c = c.getSuperclass()) {
			try {
				Field field = c.getDeclaredField(name);
				if (Modifier.isStatic(field.getModifiers()))
					return null;
				field.setAccessible(true);
				return field;
			} catch (NoSuchFieldException e) {
			}
		}
		return null;
	}

	/**
	 * Converts one JSON value to the declared type, which may be a plain Class or a
	 * ParameterizedType such as List<ChannelNode>.
	 */
	private static Object toObject(Object json, Type type) throws Exception {
		Class<?> raw = (Class<?>) (type instanceof ParameterizedType ? ((ParameterizedType) type)
				.getRawType() : type);
		Type[] args = type instanceof ParameterizedType ? ((ParameterizedType) type)
				.getActualTypeArguments() : null;
		if (json == null)
			return null;
		if (json instanceof JSONArray) {
			// An array meets either a List, whose element type is its type argument (Object for a
			// raw List), or a non-List type such as a TYPES class, which then applies to each
			// item. E.g. live_channels answering an array gives a List of ChannelNode.
			Type itemType = !List.class.isAssignableFrom(raw) ? type : args != null ? args[0]
					: Object.class;
			List<Object> list = new ArrayList<Object>();
			Node previous = null;
			for (Object item : (JSONArray) json) {
				Object value = toObject(item, itemType);
				if (value instanceof Node) {
					((Node) value).prevSibling = previous;
					if (previous != null)
						previous.nextSibling = (Node) value;
					previous = (Node) value;
				}
				list.add(value);
			}
			return list;
		}
		if (json instanceof JSONObject) {
			JSONObject object = (JSONObject) json;
			// Map values are converted to the map's second type argument; keys stay strings.
			if (Map.class.isAssignableFrom(raw)) {
				Map<String, Object> map = new HashMap<String, Object>();
				for (Map.Entry<String, Object> entry : object.entrySet())
					map.put(entry.getKey(), toObject(entry.getValue(), args != null ? args[1]
							: Object.class));
				return map;
			}
			Class<?> cls = raw;
			// A missing or unknown nodeName leaves cls as Node itself, so the object becomes a
			// plain Node.
			if (raw == Node.class && NODE_CLASSES.containsKey(object.getString("nodeName")))
				cls = NODE_CLASSES.get(object.getString("nodeName"));
			// With no declared type information, as for the items of a raw List, the JSONObject is
			// returned as it is.
			if (cls == Object.class)
				return object;
			// The class needs an accessible no-argument constructor; the new object's fields are
			// then filled recursively.
			Object value = cls.getDeclaredConstructor().newInstance();
			fill(value, object);
			return value;
		}
		if (raw == String.class)
			return json.toString();
		// Numbers accept a JSON number or numeric text, e.g. "42" into an int field gives 42; text
		// that does not parse throws NumberFormatException and fails the whole answer.
		if (raw == int.class || raw == Integer.class)
			return json instanceof Number ? ((Number) json).intValue() : Integer.valueOf(json.toString());
		if (raw == long.class || raw == Long.class)
			return json instanceof Number ? ((Number) json).longValue() : Long.valueOf(json.toString());
		if (raw == double.class || raw == Double.class)
			return json instanceof Number ? ((Number) json).doubleValue() : Double.valueOf(json.toString());
		if (raw == float.class || raw == Float.class)
			return json instanceof Number ? ((Number) json).floatValue() : Float.valueOf(json.toString());
		// Booleans go through text, so only "true" in any letter case gives true; a JSON 1 gives
		// false.
		if (raw == boolean.class || raw == Boolean.class)
			return Boolean.valueOf(json.toString());
		// Any other declared type receives the JSON value unchanged.
		return json;
	}
}
