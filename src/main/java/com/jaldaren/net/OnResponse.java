package com.jaldaren.net;

/**
 * The outcome of one JApi call, delivered on the main thread. A cancelled request calls neither
 * method.
 */
public interface OnResponse<T> {

	/**
	 * The server accepted the call. total is the reply's "total" field (a count; 0 when absent).
	 */
	void responseOk(T t, int total);

	/**
	 * The server refused the call (msg is its message text, as sent), or the call failed on the
	 * way (msg is an error code for Utils.getErrorMsg: "-1" network, "-2" timeout, "-3" server or
	 * reply error).
	 */
	void responseFail(String msg);
}
