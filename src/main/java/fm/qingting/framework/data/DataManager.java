/*
 * Serves every data request through one shared instance. getData answers database types
 * synchronously and sends the rest to a pool of four worker threads that fetch and parse the
 * reply. The result is stored in the token and, unless the request was cancelled, passed to the
 * handler on the main thread.
 */
package fm.qingting.framework.data;

import android.os.Handler;
import android.os.Looper;

import fm.qingting.qtradio.data.ApiParser;
import fm.qingting.qtradio.data.LocalStore;
import fm.qingting.qtradio.logger.ConfigHelper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Routes each request by its type. Database requests (getdb_, insertdb_, updatedb_, delinsertdb_,
 * deletedb_) are answered at once from the local store: the result is in the returned token and
 * the handler is not called. Every other type goes to the server (requestFromServer), and the
 * answer reaches the handler on the main thread together with the params map it was sent with.
 * The wire format is described at ApiParser.
 */
public class DataManager {
	private static DataManager _instance;
	private Handler mMainHandler = new Handler(Looper.getMainLooper());
	/**
	 * At most four server requests run at once; more wait in the pool's queue.
	 */
	private ExecutorService mNetThreads = Executors.newFixedThreadPool(4);

	public static synchronized DataManager getInstance() {
		if (_instance == null)
			_instance = new DataManager();
		return _instance;
	}

	private DataManager() {
	}

	private static class ResultToken implements IResultToken {
		private final String type;
		/**
		 * Written on a worker thread and read on others, hence volatile.
		 */
		private volatile Result result;
		private volatile boolean cancelled = false;

		ResultToken(String type) {
			this.type = type;
		}

		@Override
		public Result getResult() {
			return result;
		}

		@Override
		public void cancel() {
			// Only stops delivery to the handler; the request still runs and the token still gets
			// its result.
			cancelled = true;
		}

		@Override
		public String getType() {
			return type;
		}

		@Override
		public String getDataType() {
			// Same value as getType.
			return type;
		}
	}

	public IResultToken getData(String type, IResultRecvHandler handler, Map<String, Object> params) {
		ResultToken token = new ResultToken(type);
		if (LocalStore.isDBRequest(type)) {
			// The handler is never called for database types; callers read getResult right away.
			token.result = LocalStore.getInstance().request(type, params);
			return token;
		}
		requestFromServer(token, handler, params);
		return token;
	}

	/**
	 * The network branch: an HTTP GET of the API base URL + type with the params as the query, off
	 * the main thread. A reply other than 200, or none, fails with its DataError code.
	 */
	private void requestFromServer(final ResultToken token, final IResultRecvHandler handler,
			final Map<String, Object> params) {
		mNetThreads.execute(new Runnable() {
			@Override
			public void run() {
				deliver(token, handler, params, get(token.getType(), params));
			}
		});
	}

	private static Result get(String type, Map<String, Object> params) {
		HttpURLConnection connection = null;
		try {
			// Example: type x with params {a=1, b=null} requests the API base followed by x?a=1.
			// Null values are skipped, and the rest are URL-encoded in map order.
			StringBuilder url = new StringBuilder(ConfigHelper.getApiURL()).append(type);
			char separator = '?';
			if (params != null) {
				for (Map.Entry<String, Object> param : params.entrySet()) {
					if (param.getValue() == null)
						continue;
					url.append(separator).append(URLEncoder.encode(param.getKey(), "UTF-8"))
							.append('=')
							.append(URLEncoder.encode(String.valueOf(param.getValue()), "UTF-8"));
					separator = '&';
				}
			}
			connection = (HttpURLConnection) new URL(url.toString()).openConnection();
			// Connecting may take up to 5 s and each read up to 15 s; past that an exception turns
			// the request into a network error.
			connection.setConnectTimeout(5000);
			connection.setReadTimeout(15000);
			int status = connection.getResponseCode();
			if (status == 304)
				return new Result(false, null, DataError.DATA_304.getCode());
			if (status != 200)
				return new Result(false, null, DataError.NETWORK_ERROR.getCode());
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			// read returns -1 at the end of the stream, which ends the loop.
			for (int n; (n = in.read(buffer)) > 0;)
				body.write(buffer, 0, n);
			in.close();
			// Any exception, including one thrown by ApiParser.parse, ends up as a network error
			// below.
			return new Result(true, ApiParser.parse(type, body.toString("UTF-8")));
		} catch (Exception e) {
			return new Result(false, null, DataError.NETWORK_ERROR.getCode());
		} finally {
			if (connection != null)
				connection.disconnect();
		}
	}

	private void deliver(final ResultToken token, final IResultRecvHandler handler,
			final Map<String, Object> params, final Result result) {
		// The result goes into the token before the post, so getResult can return it while the
		// handler call is still queued.
		token.result = result;
		if (handler == null)
			return;
		mMainHandler.post(new Runnable() {
			@Override
			public void run() {
				// Cancellation is checked on the main thread just before delivery, so a cancel
				// made earlier on that thread still takes effect.
				if (!token.cancelled)
					handler.onRecvResult(result, DataManager.this, token, params);
			}
		});
	}
}
