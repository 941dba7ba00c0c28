package com.lanlevel.app;

/**
 * This interface must be implemented by the clients which want to receive
 * location data from the library.
 */
public interface SnapshotListener {
	/**
	 * Called with the latest location data.
	 *
	 * @param snapshot
	 *            location data.
	 */
	void onSnapshot(final LocationSnapshot snapshot);

}
