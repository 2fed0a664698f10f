/*
 * Uploads stored play logs to a server and builds the log line for one play. Each instance creates
 * one DefaultHttpClient with 2 s connect and 5 s read timeouts and reuses it for
 * sendPlayLogToServer. That method reads rows from a PlayLogDB, wraps each in a JSON object, posts
 * the array as a form field and, on HTTP 200, removes the sent rows. SendResultBean carries the
 * fetched and sent counts back so the caller can decide to continue, retry or stop.
 * buildPlayLogString is static and turns a PlayBean and a duration into one quoted,
 * comma-separated line.
 */
package fm.qingting.track;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import fm.qingting.qtradio.data.PlayBean;
import fm.qingting.qtradio.logger.ConfigHelper;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.protocol.HTTP;

public class PlayLogger {
	private final static String PlayLogType = "PlayLogWithVisitPath";
	/**
	 * Both timeouts are in milliseconds.
	 */
	private final static int ConnectionTimeOut = 2 * 1000;
	private final static int SocketTimeOut = 5 * 1000;

	public PlayLogger() {
		BasicHttpParams httpParameters = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParameters,
				ConnectionTimeOut);
		HttpConnectionParams.setSoTimeout(httpParameters, SocketTimeOut);
		httpclient = new DefaultHttpClient(httpParameters);
	}

	/**
	 * Fetches up to maxFetchLogNum newest rows and skips the row whose id equals skipRowId. It
	 * posts the rest as one form field and deletes them only after HTTP 200. It returns (rows
	 * fetched, rows sent). A failed post reports 0 sent, so the caller retries.
	 */
	public SendResultBean sendPlayLogToServer(final PlayLogDB playLogDB, final long skipRowId, final int maxFetchLogNum) {
		List<PlayLogBean> lst = playLogDB.fetch(maxFetchLogNum);
		// An empty store yields (0, 0), which PlayLogSender treats as finished.
		if (lst == null || lst.size() <= 0 || httpclient == null) {
			return new SendResultBean(0, 0);
		}
		try {
			HttpPost httppost = new HttpPost(ConfigHelper.getPostURL());
			List<NameValuePair> qparams = new ArrayList<NameValuePair>();
			List<Long> ids = new LinkedList<Long>();
			JSONArray arr = new JSONArray();
			for (int i = 0; i < lst.size(); i++) {
				JSONObject jsonObject = new JSONObject();
				PlayLogBean bean = lst.get(i);
				// A skipped row is not added to ids, so it stays in the database and is not
				// counted as sent.
				if (bean.getId() == skipRowId) {
					Tracker.log("[skip row]" + skipRowId + "," + bean.getContent());
					continue;
				}
				ids.add(bean.getId());
				jsonObject.put("type", PlayLogType);
				// Every double quote gets "###" put before it, so a"b becomes a###"b before JSON
				// escaping adds its own backslash.
				jsonObject.put("content", bean.getContent().replaceAll("\"", "###\""));
				arr.add(jsonObject);
			}
			if (arr.size() <= 0) {
				Tracker.log("don't need to send log yet");
				// When every fetched row was skipped, the result is 1 fetched and 0 sent, however
				// many rows were read.
				return new SendResultBean(1, 0);
			}
			String js = arr.toJSONString();
			qparams.add(new BasicNameValuePair("type", "batch1"));
			qparams.add(new BasicNameValuePair("content", js));
			httppost.setEntity(new UrlEncodedFormEntity(qparams, HTTP.UTF_8));
			HttpResponse response = httpclient.execute(httppost);
			int statusCode = response.getStatusLine().getStatusCode();
			// Consuming the entity frees the connection so the shared client can run the next
			// request.
			if (response.getEntity() != null) response.getEntity().consumeContent();
			if (statusCode == 200) {
				Tracker.log("[Send To Api]" + js);
				int cnt = 0;
				// remove is called at most three times: after the third failure cnt reaches 3 and
				// the loop stops, leaving the rows stored so a later fetch returns them again.
				while (!playLogDB.remove(ids)) {
					cnt++;
					if (cnt >= 3) {
						Tracker.log("[Remove ids]:failed after 3 retries");
						break;
					}
				}
				// The fetched count includes any skipped row, while the sent count covers only
				// posted ids.
				return new SendResultBean(lst.size(), ids.size());
			} else {
				Tracker.log("[Send To Api fail]status code:" + statusCode);
			}
		} catch (Exception e) {
			Tracker.log("[Send To Api fail]" + e);
		} catch (OutOfMemoryError e) {
			Tracker.log("[Send To Api fail]" + e);
		}
		return new SendResultBean(lst.size(), 0);
	}

	HttpClient httpclient = null;

	/**
	 * Returns null when pb or pb.mCommonStr is null. mCommonStr is followed with no separator by
	 * quoted fields: channel name, duration, pause count, "0", an empty value, broadcast type,
	 * broadcast mode, channel id, program name, program id, from, unique id and content type. Then
	 * comes a comma, mActionPath unquoted and a newline. With duration 120 and 2 pauses the middle
	 * reads "120","2","0","". Null string fields appear as the text null through concatenation.
	 */
	public static String buildPlayLogString(PlayBean pb, long duration) {
		if (pb == null) {
			return null;
		}
		String Log = "";
		try {
			String mCommonStr = pb.mCommonStr;
			if (mCommonStr == null) {
				return null;
			}
			Log += mCommonStr;
			Log += "\"";
			Log += pb.mChannelName;
			Log += "\"";
			Log += ",";
			Log += "\"";
			Log += duration;
			Log += "\"";
			Log += ",";
			Log += "\"";
			Log += pb.mPauseCnt;
			Log += "\"";
			Log += ",";
			Log += "\"";
			Log += "0";
			Log += "\"";
			Log += ",";
			Log += "\"";
			Log += "";
			Log += "\"";
			Log += ",";
			Log += "\"";
			Log += pb.mBroadcastType;
			Log += "\"";
			Log += ",";
			Log += "\"";
			Log += pb.mBroadcastMode;
			Log += "\"";
			Log += ",";
			Log += "\"";
			Log += pb.mChannelId;
			Log += "\"";
			Log += ",";
			Log += "\"";
			Log += pb.mProgramName;
			Log += "\"";
			Log += ",";
			Log += "\"";
			Log += pb.mProgramId;
			Log += "\"";
			Log += ",";
			Log += "\"";
			Log += pb.mFrom;
			Log += "\"";
			Log += ",";
			Log += "\"";
			Log += pb.mProgramUniqueId;
			Log += "\"";
			Log += ",";
			Log += "\"";
			Log += pb.mContentType;
			Log += "\"";
			Log += ",";
			Log += pb.mActionPath;
			Log += "\n";
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return Log;
	}

	/**
	 * An inner class, so each instance needs an enclosing PlayLogger.
	 */
	public class SendResultBean {
		public int fetchedNum;
		public int sentNum;

		public SendResultBean(int fetchedNum, int sentNum) {
			this.fetchedNum = fetchedNum;
			this.sentNum = sentNum;
		}
	}
}
