/*
 * Outcome of a request: a success flag, the parsed data and an error code. The two-argument
 * constructor leaves the code null.
 */
package fm.qingting.framework.data;

public class Result {
	private boolean success;
	private Object data;
	private String code;

	public Result(boolean success, Object data) {
		this(success, data, null);
	}

	public Result(boolean success, Object data, String code) {
		this.success = success;
		this.data = data;
		this.code = code;
	}

	public boolean getSuccess() {
		return success;
	}

	public Object getData() {
		return data;
	}

	/**
	 * The error code of a failed result, one of the DataError codes.
	 */
	public String getCode() {
		return code;
	}
}
