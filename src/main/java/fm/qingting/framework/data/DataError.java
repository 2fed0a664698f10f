/*
 * Error codes carried by a failed Result; DATA_304 marks an HTTP 304 reply.
 */
package fm.qingting.framework.data;

public enum DataError {
	DATA_304("304"),
	// the request could not be answered (no network service, database unavailable)
	NETWORK_ERROR("network_error"),
	DB_ERROR("db_error");

	private final String code;

	DataError(String code) {
		this.code = code;
	}

	public String getCode() {
		return code;
	}
}
