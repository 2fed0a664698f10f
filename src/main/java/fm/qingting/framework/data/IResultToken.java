/*
 * Returned by DataManager.getData; cancel stops the handler call, not the request.
 */
package fm.qingting.framework.data;

/**
 * Handle of one request. For database requests the result is ready when getData returns.
 */
public interface IResultToken {
	public Result getResult();

	public void cancel();

	public String getType();

	public String getDataType();
}
