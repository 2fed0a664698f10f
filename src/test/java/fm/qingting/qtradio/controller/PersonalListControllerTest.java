/*
 * Exercises the personal centre's history and download lists through taps on the running app. The
 * history test adds one played channel, opens the list, enters manage mode and deletes the row,
 * then checks both the history node and the list adapter. The download test waits for a real
 * download to finish and sets its recorded size above 2 GB, so both size texts must read 3.0G. It
 * then checks that the delete button draws differently while pressed and, after release, that the
 * downloaded list, the file and the list rows are all gone.
 */
package fm.qingting.qtradio.controller;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.jalrovio.AppTestCase;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import fm.qingting.qtradio.model.ChannelNode;
import fm.qingting.qtradio.model.DownLoadInfoNode;
import fm.qingting.qtradio.model.DownloadInfo;
import fm.qingting.qtradio.model.InfoManager;
import fm.qingting.qtradio.model.OnDemandProgramNode;
import fm.qingting.qtradio.model.PlayHistoryInfoNode;
import fm.qingting.qtradio.view.BottomTwoBtnsView;
import fm.qingting.qtradio.view.personalcenter.EditableListView;
import fm.qingting.qtradio.view.personalcenter.MyDownloadListView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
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
		// The delete reaches the history node itself as well as the adapter's rows.
		assertEquals(0, history.getPlayHistoryNodes().size());
		assertEquals(0, find(ListView.class).getAdapter().getCount());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void aDownloadOfOver2GBShowsItsSizeAndIsDeletedFromTheList() throws Exception {
		OnDemandProgramNode episode = new OnDemandProgramNode();
		episode.programId = "p1";
		episode.title = "第1期";
		episode.mTranscode = "/media/vod/a1/p1.wav";
		DownLoadInfoNode downloads = InfoManager.getInstance().root().mDownLoadInfoNode;
		downloads.startDownLoad(episode);
		// Waits up to 100 times 50 for hasDownLoad to return 2 before reading the downloaded list,
		// whose first entry is this episode.
		for (int i = 0; i < 100 && downloads.hasDownLoad(episode) != 2; i++) {
			pass(50);
		}
		DownloadInfo info = ((OnDemandProgramNode) downloads.getDownLoadedList().get(0)).downloadInfo;
		File file = new File(info.filePath);
		assertTrue(file.exists());
		// as a long episode's file would be
		info.fileSize = 3000000000L;
		tap(80, 90);
		// The personal centre's size line is looked for among the texts drawn on the canvas, not
		// in a TextView.
		assertTrue(textsDrawn(screen()).contains("1个节目,占用空间3.0G"));
		tap(240, 245);

		assertTrue(screen() instanceof MyDownloadListView);
		assertTrue(find(TextView.class).getText().toString().contains("共1个文件，占用3.0G"));
		tap(435, 30);
		tap(240, 100);
		// the delete button is drawn pressed while the finger is on it
		BottomTwoBtnsView buttons = find(BottomTwoBtnsView.class);
		// Pixel (360, 36) in the buttons view is sampled before the press and again while the
		// finger is down; the down event alone must change it.
		int released = drawn(buttons).getPixel(360, 36);
		touch(SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 360, 764);
		assertNotEquals(released, drawn(buttons).getPixel(360, 36));
		touch(SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 360, 764);
		pass(300);
		assertEquals(0, downloads.getDownLoadedList().size());
		assertFalse(file.exists());
		assertEquals(0, find(ListView.class).getAdapter().getCount());
	}

	/** The texts that the view draws on its canvas. */
	private static List<String> textsDrawn(View view) {
		final List<String> texts = new ArrayList<String>();
		// A Canvas subclass over a bitmap of the view's size records each drawText(String, float,
		// float, Paint) call instead of drawing it, so text drawn through other Canvas methods is
		// not captured; the view must already be laid out, since createBitmap rejects a zero width
		// or height.
		view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)) {
			@Override
			public void drawText(String text, float x, float y, Paint paint) {
				texts.add(text);
			}
		});
		return texts;
	}
}
