package com.lanlevel.app;

/**
 * This interface must be implemented by the clients which want to receive
 * errors related to the library.
 *
 */
public interface ErrorListener {

	/**
	 * Called when the library reports an error.
	 *
	 * @param eType
	 *            error type.
	 * @param msg
	 *            error message.
	 */
	void onError(ErrorType eType, String msg);

}
