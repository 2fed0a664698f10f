/*
 * Tests sharing from the main view of the activity that AppTestCase provides. "shareChoose" with a
 * program is expected to start a chooser around an ACTION_SEND intent whose text names both the
 * channel and the program. This is the same shape that the UMSocialService stub's openShare
 * builds. "shareToSina" is sent while a program pop is open. It is expected to leave the view at
 * its root, start no activity and show exactly one toast.
 */
package fm.qingting.qtradio.view;

import android.content.Intent;

import com.jalrovio.AppTestCase;

import fm.qingting.qtradio.model.ChannelNode;
import fm.qingting.qtradio.model.ProgramNode;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SimpleMainViewShareTest extends AppTestCase {
    /**
     * The channel name and the title are the only text set, so the share text is checked for both.
     */
    private ProgramNode program() {
        ChannelNode channel = new ChannelNode();
        channel.name = "新闻广播";
        ProgramNode program = new ProgramNode();
        program.title = "早间新闻";
        program.parent = channel;
        return program;
    }

    @Test
    public void shareOfProgramOffersChannelNameAndTitleToChooser() {
        mainView().onAction("shareChoose", program());

        // getNextStartedActivity returns the intent that was started and takes it off the queue.
        // The outer intent is the chooser.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the real send intent in EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        String text = send.getStringExtra(Intent.EXTRA_TEXT);
        // The share text is passed as the failure message so that a failed run shows what was
        // actually shared.
        assertTrue(text, text.contains("新闻广播") && text.contains("早间新闻"));
    }

    @Test
    public void shareToSinaWithoutSessionAsksForLoginInstead() throws Exception {
        ProgramNode program = program();
        // a share-to choice is made in a pop, so one is showing
        mainView().onAction("showprogramOperate", program);
        // Resets the toast count after the pop opens, so that only toasts caused by the share are
        // counted.
        ShadowToast.reset();
        mainView().onEvent(null, "shareToSina", program);
        pass(500);

        assertEquals(Boolean.TRUE, mainView().getValue("isRoot", null));
        assertNull(shadowOf(activity).getNextStartedActivity());
        // Exactly one toast, together with no started activity, is how the test recognises a
        // request to log in.
        assertEquals(1, ShadowToast.shownToastCount());
    }
}
