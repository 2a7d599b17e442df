/*
 * Keeps a list of listeners of the type parameter and guards every add, remove and count with the
 * instance lock; subclasses reach the list directly through the protected field.
 */
package com.ellevio.lib.event;

import java.util.ArrayList;

public class EventListener<TEventEventListener> {
	protected ArrayList<TEventEventListener> listenerList = new ArrayList<TEventEventListener>();

	public synchronized void addEventListener(TEventEventListener listener) {
		listenerList.add(listener);
	}

	public synchronized void removeEventListener(TEventEventListener listener) {
		listenerList.remove(listener);
	}
	
	/**
	 * With an empty list the position is -1, so nothing is removed.
	 */
	public synchronized void removeLastEventListener() {
		int position = listenerList.size() - 1;
		if (position >= 0) {
			listenerList.remove(position);
		}
	}

	public synchronized void removeAll() {
		listenerList.clear();
	}
	
	public synchronized int getCount() {
	    return listenerList.size();
	}
}
