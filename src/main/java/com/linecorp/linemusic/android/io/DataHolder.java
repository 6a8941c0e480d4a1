/*
 * Thread-safe box for one value: get, set and clear all lock on the holder, and clear() resets it
 * to null.
 */
package com.linecorp.linemusic.android.io;

import java.io.Serializable;

public class DataHolder<T> implements Serializable {
	private static final long serialVersionUID = -3200996026511932884L;

	private volatile T value = null;

	public synchronized T get() {
		return value;
	}

	public synchronized void set(T value) {
		this.value = value;
	}

	public synchronized void clear() {
		value = null;
	}
}
