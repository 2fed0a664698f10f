/*
 * Serves a 6 by 4 PNG from a local JDK HttpServer and asks the ImageLoader singleton for that
 * image and for a path the server has no context for. Results come back through the handler on the
 * main thread, and the assertion inside loadImageFinish checks that thread, so the test polls by
 * sleeping and idling the main looper. It expects one success, whose bitmap keeps the source width
 * and is the same object getImage later returns, and one failure.
 */
package fm.qingting.framework.utils;

import android.graphics.Bitmap;
import android.os.Looper;
import android.widget.ImageView;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ImageLoaderTest {
	/**
	 * Created inside the test and stopped in tearDown with a zero delay, so the port is released
	 * after each run.
	 */
	private HttpServer server;

	@After
	public void tearDown() {
		server.stop(0);
	}

	@Test
	public void loadsPngOverHttpAndCallsBackOnMainThread() throws Exception {
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(new BufferedImage(6, 4, BufferedImage.TYPE_INT_RGB), "png", png);
		final byte[] bytes = png.toByteArray();
		// Port 0 lets the system pick a free port, which is read back from getAddress to build the
		// base URL.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/thumb.png", exchange -> {
			exchange.sendResponseHeaders(200, bytes.length);
			OutputStream out = exchange.getResponseBody();
			out.write(bytes);
			out.close();
		});
		server.start();
		String base = "http://127.0.0.1:" + server.getAddress().getPort();

		final List<Object[]> results = new ArrayList<Object[]>();
		ImageLoaderHandler handler = new ImageLoaderHandler() {
			@Override
			public void loadImageFinish(boolean success, String url, Bitmap bitmap, int width, int height) {
				assertSame(Looper.getMainLooper(), Looper.myLooper());
				results.add(new Object[] { success, url, bitmap });
			}

			@Override
			public void updateImageViewFinish(boolean success, ImageView imageView, String url, Bitmap bitmap) {
			}
		};
		String url = base + "/thumb.png";
		assertNull(ImageLoader.getInstance().getImage(url, 60, 60));
		ImageLoader.getInstance().loadImage(url, null, this, 60, 60, handler);
		ImageLoader.getInstance().loadImage(base + "/missing.png", null, this, 60, 60, handler);
		// Up to 2000 rounds of 10 ms, about 20 seconds, ending as soon as both callbacks have
		// arrived; each round idles the main looper so the callbacks posted to it can run.
		for (int i = 0; i < 2000 && results.size() < 2; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}

		assertEquals(2, results.size());
		for (Object[] result : results) {
			// The two callbacks may arrive in either order, so each result is matched by its URL
			// instead of its index.
			if (result[1].equals(url)) {
				assertEquals(true, result[0]);
				Bitmap bitmap = (Bitmap) result[2];
				assertEquals(6, bitmap.getWidth());
				assertSame(bitmap, ImageLoader.getInstance().getImage(url, 60, 60));
			} else {
				assertEquals(false, result[0]);
			}
		}
	}
}
