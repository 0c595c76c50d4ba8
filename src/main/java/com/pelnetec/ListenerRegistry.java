package com.pelnetec;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ListenerRegistry implements Listener {

	/**
	 * Holds listeners through weak references, so being registered does not stop a listener from
	 * being collected.
	 */
	private class ListenerList {
		List<WeakReference<Listener>> listeners;
		/**
		 * Drops the first entry that is this listener, and the entries already cleared before it.
		 */
		public void remove(Listener listener){
			Iterator<WeakReference<Listener>> iter = listeners.iterator();
			while (iter.hasNext()){
				WeakReference<Listener> l = iter.next();
				Listener callback = l.get();
				if (callback == listener || callback == null){
					iter.remove();
					if (callback == listener) {
						break;
					}
				}
			}
		}
	}

	public void unregister(){
		listener = null;
		// A handle that was never registered has no list to leave.
		if (registry != null) {
			registry.remove(this);
		}
	}

	private ListenerList registry;
	private static Map<String, ListenerList> registries = new HashMap<>();
	private Listener listener;
}
