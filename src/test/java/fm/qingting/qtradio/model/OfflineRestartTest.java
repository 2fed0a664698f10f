/*
 * Stores categories, sub-categories, channels and a virtual channel schedule through the nodes'
 * update handlers, waits for the database thread, then replaces the InfoManager instance and
 * checks what it reads back. Names, order, parent links and lookups by id must all survive. A
 * third test checks that a failed collection upgrade leaves the stored subscription and the
 * upgraded flag alone.
 */
package fm.qingting.qtradio.model;

import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 18: what a run stored in SQLite comes back at the next start.
 */
@RunWith(RobolectricTestRunner.class)
public class OfflineRestartTest {
	@Before
	public void setUp() throws Exception {
		// Each test starts with its own InfoManager, not one left by an earlier test.
		restart();
	}

	/** A new InfoManager, as at the next start of the app; the database stays. */
	private static InfoManager restart() throws Exception {
		// Clearing the private static instance makes getInstance() build a new manager, which
		// needs the context set again.
		Field instance = InfoManager.class.getDeclaredField("_instance");
		instance.setAccessible(true);
		instance.set(null, null);
		InfoManager.getInstance().setContext(RuntimeEnvironment.getApplication());
		return InfoManager.getInstance();
	}

	/** Waits until the database thread has done what was posted to it. */
	private static void flushDataStore() throws Exception {
		final CountDownLatch done = new CountDownLatch(1);
		// The handler runs posted work in order, so once this marker runs everything posted before
		// it has too; the wait is capped at 5 s.
		InfoManager.getInstance().getDataStoreHandler().post(new Runnable() {
			@Override
			public void run() {
				done.countDown();
			}
		});
		done.await(5, TimeUnit.SECONDS);
	}

	private static ChannelNode channel(String id, String name) {
		ChannelNode channel = new ChannelNode();
		channel.channelId = id;
		channel.name = name;
		// Every channel built here, stored or reloaded, gets type 1.
		channel.channelType = 1;
		return channel;
	}

	private static SubCategoryNode sub(String id, String name, Node... channels) {
		SubCategoryNode sub = new SubCategoryNode();
		sub.id = id;
		sub.categoryId = id;
		// Every sub-category belongs to category c1 of the first test.
		sub.parentId = "c1";
		sub.name = name;
		sub.subType = "channel";
		sub.mLstChannelNodes = new ArrayList<Node>(Arrays.asList(channels));
		return sub;
	}

	@Test
	public void categoryWithSubCategoriesAndChannelsIsRestored() throws Exception {
		CategoryNode category = new CategoryNode();
		category.id = "c1";
		category.categoryId = "c1";
		category.name = "新闻";
		category.type = "virtualchannel";
		category.subType = "category";
		category.hasChild = 1;
		List<Node> categories = new ArrayList<Node>();
		categories.add(category);
		// the server's answers, as InfoManager hands them on: the categories, then one's dimensions
		InfoManager.getInstance().root().mContentCategory.mVirtualNode.onNodeUpdated(categories, "AVCAL");
		List<Node> subs = new ArrayList<Node>();
		subs.add(sub("s1", "最热门", channel("ch1", "one"), channel("ch2", "two")));
		subs.add(sub("s2", "国内", channel("ch3", "three")));
		// AVCAL and AVDIL are the update types given; the flush then waits for the writes they
		// post.
		category.onNodeUpdated(subs, "AVDIL");
		flushDataStore();

		// Only the database load runs after the restart, so everything checked below comes from
		// storage.
		restart().initInfoTreeFromDB();

		List<Node> restored = InfoManager.getInstance().root().mContentCategory.mVirtualNode.getLstCategoryNodes();
		assertEquals(1, restored.size());
		CategoryNode cat = (CategoryNode) restored.get(0);
		assertEquals("新闻", cat.name);
		List<Node> restoredSubs = cat.getLstSubcategory();
		assertEquals(2, restoredSubs.size());
		SubCategoryNode first = (SubCategoryNode) restoredSubs.get(0);
		assertEquals("最热门", first.name);
		assertEquals(2, first.mLstChannelNodes.size());
		assertEquals("two", ((ChannelNode) first.mLstChannelNodes.get(1)).name);
		// Parent links are rebuilt on restore, not just names.
		assertSame(first, first.mLstChannelNodes.get(1).parent);
		assertEquals("three", ((ChannelNode) ((SubCategoryNode) restoredSubs.get(1)).mLstChannelNodes.get(0)).name);
		// The lookup by channel id reaches a node whose parent is the restored category; ch3 sits
		// in s2.
		assertSame(cat, InfoManager.getInstance().getCategoryNodeFromAnchorByChannelId("ch3", null).parent);
	}

	@Test
	public void virtualChannelScheduleIsRestored() throws Exception {
		ProgramsScheduleListNode schedule = new ProgramsScheduleListNode(1);
		schedule.channelId = "v1";
		ProgramsScheduleNode day = new ProgramsScheduleNode();
		for (int i = 0; i < 3; i++) {
			ProgramNode program = new ProgramNode();
			program.programId = "p" + i;
			program.title = "episode " + i;
			// Builds 07:00–08:00, 08:00–09:00 and 09:00–10:00 for i = 0, 1 and 2.
			program.broadcastTime = "0" + (7 + i) + ":00";
			program.broadcastEndTime = "0" + (8 + i) + ":00";
			day.mLstPrograms.add(program);
		}
		schedule.mLstProgramsScheduleNodes.add(day);
		ChannelNode channel = channel("v1", "virtual");
		channel.onNodeUpdated(schedule, "AVPS");
		flushDataStore();

		restart();
		// A fresh channel with the same id and no schedule, so whatever it ends up holding comes
		// from the database.
		ChannelNode again = channel("v1", "virtual");
		final List<String> heard = new ArrayList<String>();
		InfoManager.getInstance().loadProgramsScheduleNode(again, new InfoManager.ISubscribeEventListener() {
			public void onNotification(String type) {
				heard.add(type);
			}

			public void onRecvDataException(String type, InfoManager.DataExceptionStatus status) {
			}
		});
		// No API server is started in this class, so the schedule checked below is expected from
		// storage, with exactly one RPS.
		for (int i = 0; i < 2000 && heard.isEmpty(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}

		assertEquals(Arrays.asList("RPS"), heard);
		List<ProgramNode> programs = again.mProgramsScheduleNode.getCurrLstProgramNodes();
		assertEquals(3, programs.size());
		assertEquals("episode 1", programs.get(1).title);
		assertSame(programs.get(2), programs.get(1).nextSibling);
		assertSame(again, programs.get(0).parent);
		assertNotNull(again.getProgramNodeByProgramId("p2"));
	}

	/** Offline, the collection upgrade request fails; that must not drop the old subscriptions. */
	@Test
	public void oldSubscriptionsSurviveAFailedUpgrade() throws Exception {
		// A freshly initialised root, so the subscription added next is the only one.
		InfoManager.getInstance().root().init();
		AlbumNode album = new AlbumNode();
		album.albumId = "a1";
		InfoManager.getInstance().root().mPersonalCenterNode.subscribePodcastNode.addSubscribeNode(album);

		InfoManager.getInstance().upgradeCollection();
		// About 200 ms of sleeping and idling lets the upgrade request fail and its callbacks run
		// on the main looper.
		for (int i = 0; i < 20; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}

		assertEquals(1, InfoManager.getInstance().root().mPersonalCenterNode.subscribePodcastNode
				.getSubscribeNodes().size());
		assertFalse(SharedCfg.getInstance(RuntimeEnvironment.getApplication()).isCollectionUpgraded());
	}
}
