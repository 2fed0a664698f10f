/*
 * Checks that a city set through one SharedCfg.getInstance call can be read back as the last
 * available city through a later getInstance call on the same context.
 */
package fm.qingting.qtradio.model;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class SharedCfgTest {
	@Test
	public void valueIsKeptAcrossInstances() {
		Context context = RuntimeEnvironment.getApplication();
		SharedCfg.getInstance(context).setCurrentPosition("杭州", "浙江");
		assertEquals("杭州", SharedCfg.getInstance(context).getLastAvailableCity());
	}
}
