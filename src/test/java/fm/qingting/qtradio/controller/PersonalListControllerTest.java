package fm.qingting.qtradio.controller;

import android.widget.ListView;

import com.jalrovio.AppTestCase;

import org.junit.Test;

import java.io.File;

import fm.qingting.qtradio.model.ChannelNode;
import fm.qingting.qtradio.model.DownLoadInfoNode;
import fm.qingting.qtradio.model.InfoManager;
import fm.qingting.qtradio.model.OnDemandProgramNode;
import fm.qingting.qtradio.model.PlayHistoryInfoNode;
import fm.qingting.qtradio.view.personalcenter.EditableListView;
import fm.qingting.qtradio.view.personalcenter.MyDownloadListView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class PersonalListControllerTest extends AppTestCase {
	@Test
	public void thePersonalCentreOpensTheHistoryWhoseRowsAreDeletedInManageMode() throws Exception {
		ChannelNode channel = new ChannelNode();
		channel.channelId = "386";
		channel.name = "北京新闻广播";
		PlayHistoryInfoNode history = InfoManager.getInstance().root().mPersonalCenterNode.playHistoryNode;
		history.addPlayNode(channel);
		tap(80, 90);
		tap(240, 160);

		assertTrue(screen() instanceof EditableListView);
		assertEquals(1, find(ListView.class).getAdapter().getCount());
		tap(435, 30);
		tap(120, 764);
		tap(360, 764);
		assertEquals(0, history.getPlayHistoryNodes().size());
		assertEquals(0, find(ListView.class).getAdapter().getCount());
	}

	@Test
	public void aDownloadIsDeletedFromTheList() throws Exception {
		OnDemandProgramNode episode = new OnDemandProgramNode();
		episode.programId = "p1";
		episode.title = "第1期";
		episode.mTranscode = "/media/vod/a1/p1.wav";
		DownLoadInfoNode downloads = InfoManager.getInstance().root().mDownLoadInfoNode;
		downloads.startDownLoad(episode);
		for (int i = 0; i < 100 && downloads.hasDownLoad(episode) != 2; i++) {
			pass(50);
		}
		File file = new File(((OnDemandProgramNode) downloads.getDownLoadedList().get(0)).downloadInfo.filePath);
		assertTrue(file.exists());
		tap(80, 90);
		tap(240, 245);

		assertTrue(screen() instanceof MyDownloadListView);
		tap(435, 30);
		tap(240, 100);
		tap(360, 764);
		assertEquals(0, downloads.getDownLoadedList().size());
		assertFalse(file.exists());
		assertEquals(0, find(ListView.class).getAdapter().getCount());
	}
}
