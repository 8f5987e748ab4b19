/*
 * Holds ParseCallback observers and forwards each progress or finish event to every one in
 * registration order.
 */
package unnamed;

import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ObserverList {

	// CopyOnWriteArrayList keeps this collection thread safe; shared objects must be thread-safe
	private List<ParseCallback> observers = new CopyOnWriteArrayList<ParseCallback>();
	
	public boolean addObserver(ParseCallback observer) {
		return observers.add(observer);
	}
	
	public boolean removeObserver(ParseCallback observer) {
		return observers.remove(observer);
	}

	/**
	 * The iterator walks a snapshot, so observers added or removed during a notification only
	 * affect later passes and cannot cause a ConcurrentModificationException.
	 */
	public void notifyProgress(ProgressEvent event) {
		Iterator<ParseCallback> i = observers.iterator();
		while(i.hasNext()) i.next().onRecord(event);
	}

	public void notifyPhase(boolean success, ParseCallback.ParseStatus status, ProgressEvent event) {
		Iterator<ParseCallback> iter = observers.iterator();
		while(iter.hasNext()) iter.next().onFinished(success, status, event);
	}

}
