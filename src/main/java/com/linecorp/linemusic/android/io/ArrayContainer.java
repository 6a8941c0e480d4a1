/*
 * Wraps an ArrayList and reports the new size to one optional DataObserver whenever add, remove or
 * clear actually changes the list. The observer is transient, so it is dropped on serialization
 * and must be set again afterwards. Equality and hash depend on the items alone.
 */
package com.linecorp.linemusic.android.io;

import com.linecorp.linemusic.android.app.DataSetObservable;

import java.io.Serializable;
import java.util.ArrayList;

@Deprecated
public class ArrayContainer<E> implements DataSetObservable, Serializable {
	private static final long serialVersionUID = -2648456174679963741L;

	public static interface DataObserver {
			void dataSetChanged(int newSize);
	}
	
	private final ArrayList<E> items = new ArrayList<E>();
	private transient DataObserver dataObserver;

	public void notifyDataSetChanged() {
		if (dataObserver == null) {
			return;
		}
		
		int size = items.size();
		dataObserver.dataSetChanged(size);
	}
	
	public void setDataObserver(DataObserver dataObserver) {
		this.dataObserver = dataObserver;
	}

	public void add(E t) {
		boolean result = items.add(t);

		if (result == true && dataObserver != null) {
			int size = items.size();
			dataObserver.dataSetChanged(size);
		}
	}
	
	/**
	 * Overwrites the first element equal to t with t itself; the size stays the same and no
	 * observer call is made.
	 */
	public void replace(E t) {
		int index = items.indexOf(t);
		if (index < 0) {
			return;
		}

		items.set(index, t);
	}
	
	public void remove(E t) {
		// Removes only the first equal element and notifies only when one was found.
		boolean result = items.remove(t);

		if (result == true && dataObserver != null) {
			int size = items.size();
			dataObserver.dataSetChanged(size);
		}
	}
	
	public boolean contains(E t) {
		return items.contains(t);
	}
	
	public void clear() {
		// Clearing an already empty list sends no notification.
		if (items.isEmpty() == true) {
			return;
		}

		items.clear();
		
		if (dataObserver != null) {
			int size = items.size();
			dataObserver.dataSetChanged(size);
		}
	}

	public int size() {
		return items.size();
	}
	
	public boolean isEmpty() {
		return items.isEmpty();
	}

	/**
	 * Returns the live backing list, not a copy, so changes made through it bypass the observer.
	 */
	public ArrayList<E> getList() {
		return items;
	}

	/**
	 * Returns the same list viewed under another element type; nothing is converted or copied.
	 */
	@SuppressWarnings("unchecked")
	public <U> ArrayList<U> getListOf() {
		return (ArrayList<U>) items;
	}
	
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((items == null) ? 0 : items.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}

		if (obj == null) {
			return false;
		}

		if ((obj instanceof ArrayContainer) == false) {
			return false;
		}

		ArrayContainer<?> other = (ArrayContainer<?>) obj;
		if (items == null) {
			if (other.items != null) {
				return false;
			}
		} else if (items.equals(other.items) == false) {
			return false;
		}

		return true;
	}
}
