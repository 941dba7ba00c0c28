package com.lanlevel.app;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Object for handling the location notifications to the listeners.
 *
 */
public class LocationNotifier {
	
	/**
	 * registered listeners.
	 */
	private static List<LocationDataListener> listeners;
	
	/**
	 * instance of the LocationNotifier.
	 */
	private static LocationNotifier instance;
	
	/**
	 * private constructor.
	 */
	private LocationNotifier(){
		
	}
	
	/**
	 * @return instance of the LocationNotifier.
	 */
	public static LocationNotifier getInstance(){
		// Lazy creation without locking, so two threads calling first at once could each build an
		// instance.
		if (instance == null){
			instance = new LocationNotifier();
		}
		return instance;
		
	}
	
	/**
	 * @param listener
	 *            listener to be notified.
	 */
	public void addListener(final LocationDataListener listener){
		// The list is static, so listeners are shared by every instance and live for the process.
		if (listeners == null){
			listeners = new ArrayList<LocationDataListener>();
		}
		// Duplicates are allowed; a listener added twice is notified twice per update.
		listeners.add(listener);
	}
	
	/**
	 * @param listener
	 *            listener to be removed.
	 */
	@SuppressWarnings("unused")
	public void removeListener(final LocationDataListener listener){
		if (listeners != null){
			listeners.remove(listener);
		}
	}

	/**
	 * @return true if at least 1 listener is stored.
	 */
	public boolean hasListeners(){
		// A list that was created and then emptied by removals also reports false.
		return listeners == null? false : listeners.size() > 0;
	}
	
	/**
	 * Notify listeners about the latest {@link LocationData}.
	 * 
	 * @param ld
	 *            location data.
	 */
	void notifyListeners(final LocationData ld){
		if (listeners != null){
			// A listener that adds or removes listeners during this loop makes the iterator throw
			// ConcurrentModificationException.
			for( Iterator<LocationDataListener> i = listeners.iterator(); i.hasNext(); ){
				i.next().onLocationData(ld);
				
			}
		}
	}
}
