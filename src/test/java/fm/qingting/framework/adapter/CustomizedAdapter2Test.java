/*
 * Checks under Robolectric that CustomizedAdapter2 builds each row through the given view factory,
 * pushes the row's item into it with update("content", item), and turns an action event from a row
 * into one itemCallback event whose ItemParam carries the row's event type, position and
 * parameter. The same view is then passed back as a recycled convertView for another position,
 * which pins that the position reported is the one from the latest getView call.
 */
package fm.qingting.framework.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ListView;

import fm.qingting.framework.event.IEventHandler;
import fm.qingting.framework.view.IView;
import fm.qingting.framework.view.ViewImpl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

@RunWith(RobolectricTestRunner.class)
public class CustomizedAdapter2Test {
	static class Row extends ViewImpl {
		Object content;

		Row(Context context) {
			super(context);
		}

		@Override
		public void update(String type, Object param) {
			// Only the content update type is kept, and it is matched ignoring case; any other
			// update type leaves content as it was.
			if (type.equalsIgnoreCase("content")) {
				content = param;
			}
		}

		void tap() {
			dispatchActionEvent("deleteNode", content);
		}
	}

	@Test
	public void rowEventComesUpAsItemCallbackWithItsCurrentPosition() {
		final Context context = RuntimeEnvironment.getApplication();
		List<Object> data = new ArrayList<Object>(Arrays.asList("a", "b"));
		CustomizedAdapter2 adapter = new CustomizedAdapter2(data, new IAdapterIViewFactory() {
			@Override
			public IView createView(int type) {
				return new Row(context);
			}
		});
		final List<Object> heard = new ArrayList<Object>();
		adapter.setEventHandler(new IEventHandler() {
			@Override
			public void onEvent(Object sender, String type, Object param) {
				heard.add(type);
				heard.add(param);
			}
		});
		ListView list = new ListView(context);

		View view = adapter.getView(1, null, list);
		// getView must return the row itself and tag the view with that same row, which is what
		// the cast and assertSame rely on.
		Row row = (Row) view.getTag();
		assertSame(view, row);
		assertEquals("b", row.content);
		row.tap();
		// The handler adds the type and then the param, so index 0 is the event name and index 1
		// its ItemParam; the second tap lands at indexes 2 and 3.
		ItemParam item = (ItemParam) heard.get(1);
		assertEquals("itemCallback", heard.get(0));
		assertEquals("deleteNode", item.type);
		assertEquals(1, item.position);
		assertEquals("b", item.param);

		// a recycled row reports its new position
		assertSame(view, adapter.getView(0, view, list));
		row.tap();
		item = (ItemParam) heard.get(3);
		assertEquals(0, item.position);
		assertEquals("a", item.param);
	}
}
