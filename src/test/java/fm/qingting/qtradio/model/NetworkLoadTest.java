/*
 * Loads data through InfoManager from a local API server and checks the node tree it builds: front
 * page, categories, virtual and live schedules, album episodes, search, sub-category lookup and
 * failures. setUp points the api_url property at the server's port and clears the InfoManager and
 * AlbumProgramCache instances by reflection, so no test sees an earlier one's. Loads answer
 * asynchronously: a test calls a load method with a listener, then waitFor sleeps and idles the
 * main looper until the expected codes (RFL, RCC, RPS and so on) are heard. Some tests reach
 * private fields to change the served data or watch an outstanding request token.
 */
package fm.qingting.qtradio.model;

import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import fm.qingting.framework.data.IResultToken;
import fm.qingting.framework.data.Result;
import fm.qingting.qtradio.mem.cache.program.AlbumProgramCache;
import stubserver.StubApiServer;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Loads from the stand-in API server through InfoManager, DataManager's network branch and
 * ApiParser into the nodes.
 */
@RunWith(RobolectricTestRunner.class)
public class NetworkLoadTest {
	/**
	 * Shared by most tests; where a test waits twice for the same code it clears heard in between.
	 */
	private final Listener listener = new Listener();

	@Before
	public void setUp() throws Exception {
		// Port 0 asks for any free port; the one chosen is returned and built into api_url.
		int port = StubApiServer.start(0);
		System.setProperty("api_url", "http://127.0.0.1:" + port + "/api/");
		Field instance = InfoManager.class.getDeclaredField("_instance");
		instance.setAccessible(true);
		// Clears the static instance so getInstance() below does not hand back one from an earlier
		// test; the cache is cleared the same way.
		instance.set(null, null);
		Field cache = AlbumProgramCache.class.getDeclaredField("_ins");
		cache.setAccessible(true);
		cache.set(null, null);
		InfoManager.getInstance().setContext(RuntimeEnvironment.getApplication());
	}

	@After
	public void tearDown() {
		System.clearProperty("api_url");
		StubApiServer.stop();
	}

	private static InfoManager im() {
		return InfoManager.getInstance();
	}

	private static class Listener implements InfoManager.ISubscribeEventListener {
		/**
		 * Notification codes in arrival order, duplicates kept.
		 */
		final List<String> heard = new ArrayList<String>();
		/**
		 * Failures as type and status joined by a space, e.g. recommend_frontpage Timeout.
		 */
		final List<String> failed = new ArrayList<String>();

		public void onNotification(String type) {
			heard.add(type);
		}

		public void onRecvDataException(String type, InfoManager.DataExceptionStatus status) {
			failed.add(type + " " + status);
		}
	}

	private static void waitFor(List<String> events, String... expected) throws Exception {
		// Up to 2000 rounds of a 10 ms sleep and a main-looper idle, ending once every expected
		// code is present; order and extra codes don't matter, and the assert message shows what
		// was heard if time ran out.
		for (int i = 0; i < 2000 && !events.containsAll(Arrays.asList(expected)); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(events + " lacks " + Arrays.asList(expected), events.containsAll(Arrays.asList(expected)));
	}

	@Test
	public void frontPageAndContentCategoriesLoad() throws Exception {
		im().loadRecommendFrontPage(listener);
		im().loadContentCategoryNode(listener);
		waitFor(listener.heard, "RFL", "RCC");

		FrontPageNode page = im().root().mFrontPageNode;
		// Extraction runs before the slide items are read and checked below.
		page.extractNewsRecommendItems(null);
		List<RecommendItemNode> banner = page.getNewsSlideRecommendItemNodes();
		assertEquals(3, banner.size());
		assertEquals("新闻早知道", ((ChannelNode) banner.get(0).mNode).name);
		// Thumbnails are expected to point at the local server, so their URLs come from the served
		// data.
		assertTrue(banner.get(0).thumb.startsWith("http://127.0.0.1:"));
		assertEquals("科技早知道", ((AlbumNode) banner.get(2).mNode).title);
		assertEquals("promptcategory", page.mFakeCategoryNodes.get(0).nodeName);
		List<Node> categories = im().root().mContentCategory.mVirtualNode.getLstCategoryNodes();
		assertEquals("资讯", ((CategoryNode) categories.get(0)).name);
		assertEquals(3, categories.size());
		// its sub-categories are not loaded yet
		assertNull(((CategoryNode) categories.get(0)).getItemNodeById("5211"));
	}

	/** The first virtual channel of 资讯 with the first page of its programs. */
	private ChannelNode virtualChannelWithItsFirstPage() throws Exception {
		// A bare category with only its ids; the load fills its sub-category list.
		CategoryNode news = new CategoryNode();
		news.id = news.categoryId = "521";
		im().loadVirtualDimentionNodes(news, "521", listener);
		waitFor(listener.heard, "RVDL");
		ChannelNode channel = (ChannelNode) ((SubCategoryNode) news.getLstSubcategory().get(0)).mLstChannelNodes.get(0);
		assertEquals("新闻早知道", channel.name);
		// The last argument is 0 here; later calls pass the size of the first page to ask for what
		// follows it.
		im().loadProgramsScheduleNode(channel, listener, 0);
		waitFor(listener.heard, "RPS");
		return channel;
	}

	@Test
	public void virtualChannelProgramsPageIn() throws Exception {
		ChannelNode channel = virtualChannelWithItsFirstPage();
		List<ProgramNode> programs = channel.mProgramsScheduleNode.getCurrLstProgramNodes();
		int firstPage = programs.size();
		ProgramNode last = programs.get(firstPage - 1);
		// Cleared so the wait below needs a new RPS rather than the one from the first page.
		listener.heard.clear();
		im().loadProgramsScheduleNode(channel, listener, firstPage);
		waitFor(listener.heard, "RPS");

		programs = channel.mProgramsScheduleNode.getCurrLstProgramNodes();
		// The next page is appended, capped by the channel's total: with a first page of 10 and
		// programCnt 15 the list grows to 15, not 20.
		assertEquals(Math.min(2 * firstPage, channel.programCnt), programs.size());
		ProgramNode next = programs.get(firstPage);
		// The pages join without a gap, and the sibling and parent links run across the join.
		assertEquals(last.getAbsoluteEndTime(), next.getAbsoluteStartTime());
		assertSame(next, last.nextSibling);
		assertSame(channel, next.parent);
	}

	@Test
	public void aPageArrivingOnTheNextDayReplacesTheProgramsOfTheDayBefore() throws Exception {
		ChannelNode channel = virtualChannelWithItsFirstPage();
		int firstPage = channel.mProgramsScheduleNode.getCurrLstProgramNodes().size();
		// midnight passes: the programs held are yesterday's
		Calendar yesterday = Calendar.getInstance();
		yesterday.add(Calendar.DAY_OF_MONTH, -1);
		// Marks the held day as yesterday through its day of week only.
		channel.mProgramsScheduleNode.mLstProgramsScheduleNodes.get(0).dayOfWeek = yesterday.get(Calendar.DAY_OF_WEEK);
		listener.heard.clear();
		im().loadProgramsScheduleNode(channel, listener, firstPage);
		waitFor(listener.heard, "RPS");

		List<ProgramNode> programs = channel.mProgramsScheduleNode.getCurrLstProgramNodes();
		// The held programs are replaced rather than extended: with a first page of 10 and
		// programCnt 15 only min(10, 5) = 5 remain.
		assertEquals(Math.min(firstPage, channel.programCnt - firstPage), programs.size());
		assertSame(channel, programs.get(0).parent);
	}

	@Test
	public void liveScheduleGivesTheProgramOnAirNow() throws Exception {
		SubCategoryNode beijing = new SubCategoryNode();
		beijing.id = beijing.categoryId = "54";
		// Sub-category 54's first live channel is expected to be 386.
		im().loadChannelNodes("54", beijing, listener);
		waitFor(listener.heard, "RLCL");
		ChannelNode channel = (ChannelNode) beijing.mLstChannelNodes.get(0);
		assertEquals("386", channel.channelId);

		// Called without an offset, unlike the virtual channel loads above.
		im().loadProgramsScheduleNode(channel, listener);
		waitFor(listener.heard, "RPS");
		long now = System.currentTimeMillis();
		ProgramNode onAir = channel.getProgramNodeByTime(now);
		assertTrue(onAir.available);
		assertEquals(1, onAir.getCurrPlayStatus());
		// The start time is multiplied by 1000 before formatting, i.e. it is held in seconds, and
		// the formatted text must equal broadcastTime.
		assertEquals(InfoManager.msToDate3(onAir.getAbsoluteStartTime() * 1000), onAir.broadcastTime);
		assertSame(channel, onAir.parent);
		// Three days of schedule, each checked for the same broadcaster on its fourth program.
		assertEquals(3, channel.mProgramsScheduleNode.mLstProgramsScheduleNodes.size());
		for (ProgramsScheduleNode day : channel.mProgramsScheduleNode.mLstProgramsScheduleNodes) {
			assertEquals("李丽", day.mLstPrograms.get(3).mLstBroadcasters.get(0).nick);
		}
	}

	@Test
	public void albumEpisodesArriveWithTheirAlbumId() throws Exception {
		CategoryNode news = new CategoryNode();
		news.id = news.categoryId = "521";
		im().loadAlbumListNodes("521", news, listener);
		waitFor(listener.heard, "RAL");
		AlbumNode album = (AlbumNode) news.mLstChannelNodes.get(0);

		// The listener form starts the load; the one-argument form below reads what the cache then
		// holds.
		AlbumProgramCache.getInstance().getAllPrograms(album.albumId, album, listener);
		waitFor(listener.heard, "ROPL");
		List<OnDemandProgramNode> episodes = AlbumProgramCache.getInstance().getAllPrograms(album.albumId);
		assertEquals(album.programCnt, episodes.size());
		for (OnDemandProgramNode episode : episodes) {
			assertEquals(album.albumId, episode.albumId);
			assertSame(album, episode.parent);
		}
		// Episodes are linked in list order.
		assertSame(episodes.get(1), episodes.get(0).nextSibling);
	}

	@Test
	public void anEnabledCacheKeepsAlbumsPastItsMemoryLimit() throws Exception {
		AlbumProgramCache cache = AlbumProgramCache.getInstance();
		// With enable() called, every album loaded below must still come back complete.
		cache.enable();
		List<Node> albums = new ArrayList<Node>();
		for (String id : new String[] {"521", "527"}) {
			CategoryNode category = new CategoryNode();
			category.id = category.categoryId = id;
			im().loadAlbumListNodes(id, category, listener);
			waitFor(listener.heard, "RAL");
			listener.heard.clear();
			albums.addAll(category.mLstChannelNodes);
		}
		// a novel of 20 chapters and podcasts of 12 and 8 episodes count past the limit of 2500
		for (Node node : albums) {
			AlbumNode album = (AlbumNode) node;
			cache.getAllPrograms(album.albumId, album, listener);
			waitFor(listener.heard, "ROPL");
			listener.heard.clear();
			assertEquals(album.programCnt, cache.getAllPrograms(album.albumId).size());
		}
		// Categories 521 and 527 together give three albums.
		assertEquals(3, albums.size());
	}

	@Test
	public void aFailedRequestChangesNothingAndALaterOneLoads() throws Exception {
		int port = StubApiServer.getPort();
		// With the server down the load can only fail; a Timeout for recommend_frontpage and no
		// RFL are expected.
		StubApiServer.stop();
		im().registerSubscribeEventListener(listener, "recommend_frontpage");
		im().loadRecommendFrontPage(listener);
		waitFor(listener.failed, "recommend_frontpage Timeout");
		assertNull(im().root().mFrontPageNode);
		assertTrue(listener.heard.isEmpty());

		// a front page with no shows changes nothing either
		StubApiServer.start(port);
		// Same port, so api_url from setUp reaches the server again; the front page's show array
		// is emptied in the served data itself.
		JSONObject frontPage = stubData().getJSONObject("frontpage");
		JSONArray shows = frontPage.getJSONArray("show");
		frontPage.put("show", new JSONArray());
		im().loadRecommendFrontPage(listener);
		// An empty front page brings no notification, so this waits on the request token instead
		// of the listener.
		awaitFrontPageAnswer();
		assertNull(im().root().mFrontPageNode);

		// Restoring the shows must let the next load succeed, so neither failure left state that
		// blocks it.
		frontPage.put("show", shows);
		im().loadRecommendFrontPage(listener);
		waitFor(listener.heard, "RFL");
	}

	private static JSONObject stubData() throws Exception {
		// The served data is a static field read by reflection; the test above changes what the
		// server answers by changing the returned object.
		Field data = StubApiServer.class.getDeclaredField("data");
		data.setAccessible(true);
		return (JSONObject) data.get(null);
	}

	/** Waits until the front page request is out and answered, then lets the app take the answer. */
	private static void awaitFrontPageAnswer() throws Exception {
		Field token = InfoManager.class.getDeclaredField("frontPageRT");
		token.setAccessible(true);
		// First phase: up to about 5 s for frontPageRT to be set, i.e. for the request to go out.
		for (int i = 0; i < 500 && token.get(im()) == null; i++)
			Thread.sleep(10);
		// Second phase: idle the main looper until the token is cleared again, taken as the answer
		// having been handled.
		for (int i = 0; i < 500 && token.get(im()) != null; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	@Test
	public void eachSubscriberHearsOneResultOnly() throws Exception {
		Listener first = new Listener();
		Listener second = new Listener();
		// Both subscribe before the first load, which itself passes no listener.
		im().registerSubscribeEventListener(first, "RFL");
		im().registerSubscribeEventListener(second, "RFL");
		im().loadRecommendFrontPage(null);
		waitFor(second.heard, "RFL");

		// A second load with a third subscriber; first and second must not hear it, so a
		// subscription lasts for one result.
		im().registerSubscribeEventListener(listener, "RFL");
		im().loadRecommendFrontPage(null);
		waitFor(listener.heard, "RFL");
		assertEquals(Arrays.asList("RFL"), first.heard);
		assertEquals(Arrays.asList("RFL"), second.heard);
	}

	@Test
	public void theStoredRegionPicksTheLocalChannel() throws Exception {
		// The stored region and city decide the local channel; 388 is expected for these values.
		SharedCfg.getInstance(RuntimeEnvironment.getApplication()).setCurrentPosition("浦东新区", "上海");
		im().initInfoTree();
		// Polls mFrontPageNode directly since initInfoTree is given no listener.
		for (int i = 0; i < 2000 && im().root().mFrontPageNode == null; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals("388", im().root().mFrontPageNode.mLocalChannelNode.channelId);
	}

	@Test
	public void aSearchTellsItsListener() throws Exception {
		im().loadSearch("新闻", "channel", listener);
		waitFor(listener.heard, "RSRL");
	}

	@Test
	public void aLiveProgramGivesTheCategoryOfItsChannel() throws Exception {
		CategoryNode national = new CategoryNode();
		national.id = national.categoryId = "6";
		// The live node must hold this exact category instance, since assertSame expects it back
		// from the lookup.
		im().root().mContentCategory.mLiveNode.updateChild(Arrays.asList(national));
		im().loadChannelNodes("6", national, listener);
		waitFor(listener.heard, "RLCL");
		ChannelNode channel = (ChannelNode) national.mLstChannelNodes.get(0);
		im().loadProgramsScheduleNode(channel, listener);
		waitFor(listener.heard, "RPS");

		ProgramNode onAir = channel.getProgramNodeByTime(System.currentTimeMillis());
		assertSame(national, im().getCategoryNodeByProgramNode(onAir));
	}

	@Test
	public void anAlbumListWithNoDataStillTellsItsListeners() {
		im().registerSubscribeEventListener(listener, "RAL");
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("id", "521");
		// Delivered directly rather than through the server: a successful result with null data
		// must still notify RAL subscribers, and it does so on the calling thread, so no waiting
		// is needed.
		im().onRecvResult(new Result(true, null), null, new IResultToken() {
			public Result getResult() {
				return null;
			}

			public void cancel() {
			}

			public String getType() {
				return "album_list";
			}

			public String getDataType() {
				return "album_list";
			}
		}, params);
		assertEquals(Arrays.asList("RAL"), listener.heard);
	}

	@Test
	public void aSubCategoryIsFoundBeforeItsCategoryHasLoadedThem() throws Exception {
		im().loadContentCategoryNode(listener);
		waitFor(listener.heard, "RCC");
		final List<Node> found = new ArrayList<Node>();
		// onNotification repeats the lookup, so a node that only becomes known after a load still
		// reaches doit, which records it.
		im().getSubCatNode("521", "5212", new InfoManager.ContinuationCallBack() {
			public void onNotification(String type) {
				im().getSubCatNode("521", "5212", this);
			}

			public void onRecvDataException(String type, InfoManager.DataExceptionStatus status) {
			}

			public Object doit(Node node) {
				found.add(node);
				return null;
			}
		});
		for (int i = 0; i < 2000 && found.isEmpty(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals("财经", ((SubCategoryNode) found.get(0)).name);
	}
}
