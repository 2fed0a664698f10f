/*
 * Called on the main thread by DataManager, with itself as source.
 */
package fm.qingting.framework.data;

/**
 * Receives the answer to an asynchronous request. param is the params map the request was sent
 * with.
 */
public interface IResultRecvHandler {
	public void onRecvResult(Result result, Object source, IResultToken token, Object param);
}
