package com.dorrefen.bk.ext;

import com.dorrefen.bk.controller.Controller;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Keeps a set of observers and tells each of them which kinds of data changed. An observer is
 * registered at most once. Observers may add or remove observers while being notified; such a
 * change takes effect from the next notification.
 */
public class Observable {

	public interface Observer {
		void update(Controller.OBSERVER_TYPE... types);
	}

	private final Set<Observer> mObservers = new CopyOnWriteArraySet<Observer>();

	public void addObserver(Observer pObserver) {
		mObservers.add(pObserver);
	}

	public void removeObserver(Observer pObserver) {
		mObservers.remove(pObserver);
	}

	public void removeAllObservers() {
		mObservers.clear();
	}

	public void notifyObservers(Controller.OBSERVER_TYPE... pTypes) {
		for (Observer observer : mObservers) {
			observer.update(pTypes);
		}
	}
}
