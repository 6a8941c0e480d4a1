/*
 * Keeps a list of elements and tells registered observers after each change made through its own
 * methods, passing an event kind, the list's size and a count of non-separator models from a
 * separately set origin list. Observers get an Init call on registration and on
 * notifyDataSetChanged, while add, addAll, remove and clear send Added or Removed. Changes made to
 * the list returned by getList, or through setList, reach no observer until notifyDataSetChanged
 * is called.
 */
package com.linecorp.linemusic.android.io;

import com.linecorp.linemusic.android.app.DataSetObservable;
import com.linecorp.linemusic.android.model.BaseModel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class ObservableList<E> implements DataSetObservable, Serializable {
    private static final long serialVersionUID = 6128221705650161062L;
    private List<E> list = new ArrayList<E>();
    private List<Observer> observers = new LinkedList<Observer>();
    
    @Deprecated
    private List<?> originList;
    
    public ObservableList() {
    }
    
    /**
     * Removing before adding keeps each observer in the list once and moves a re-registered one to
     * the end, so it is notified last; the new observer is then sent Init with the current counts
     * right away.
     */
    public void registerObserver(Observer observer) {
        if (observer == null) {
            return;
        } else if (true) {
            observers.remove(observer);
            observers.add(observer);
        }
        observer.onDataChanged(Observer.Event.Init, list.size(), countItems());
    }
    
    public void unregisterObserver(Observer observer) {
        if (observer == null) {
            return;
        } else if (true) {
            observers.remove(observer);
        }
    }
    
    /**
     * A location outside 0..size makes the list throw before any observer is told; a null element
     * is dropped silently.
     */
    public void add(int location, E object) {
        if (object == null) {
            return;
        }
        list.add(location, object);
        notifyObservers(Observer.Event.Added);
    }
    public void add(E object) {
        if (object == null) {
            return;
        } else if (list.add(object)) {
            notifyObservers(Observer.Event.Added);
        }
    }
    /**
     * Elements are added through a raw cast with no type check, so a list of another element type
     * is accepted here.
     */
    public void addAll(List<?> collection) {
        if (collection == null || collection.isEmpty()) {
            return;
        } else if (list.addAll((List) collection)) {
            notifyObservers(Observer.Event.Added);
        }
    }
    public void remove(E object) {
        if (object == null) {
            return;
        } else if (list.remove(object)) {
            notifyObservers(Observer.Event.Removed);
        }
    }
    
    @Deprecated
    public void setOriginList(List<?> originList) {
        this.originList = originList;
    }
    
    private void notifyObservers(Observer.Event event) {
        final int size = list.size();
        // Both counts are taken once, before the loop, so every observer of one change sees the
        // same numbers.
        final int itemCount = countItems();
        
        for (Observer observer : observers) {
            observer.onDataChanged(event, size, itemCount);
        }
    }
    
    // Counts the models in the origin list that are not separators.
    private int countItems() {
        // With no origin list set, observers always get an item count of zero; for an origin list
        // of three models, one a separator, plus one string, the count is 2, since non-models are
        // skipped.
        if (originList == null) {
            return 0;
        }
        
        int size = 0;
        for (Object object : originList) {
            if (object instanceof BaseModel) {
                BaseModel base = (BaseModel) object;
                if (!base.isSeparator) {
                    size++;
                }
            }
        }
        return size;
    }
    
    public List<E> getList() {
        return list;
    }
    /**
     * No observer is notified here; a null argument becomes a new empty list so size and the other
     * readers never meet null.
     */
    public void setList(List<E> list) {
        if (list == null) {
            this.list = new ArrayList<E>();
        } else {
            this.list = list;
        }
    }
    @SuppressWarnings("unchecked")
    public <E> List<E> getListOf() {
        return (List<E>) list;
    }
    @Override
    public void notifyDataSetChanged() {
        notifyObservers(Observer.Event.Init);
    }
    /**
     * Removed is sent even when the list was already empty.
     */
    public void clear() {
        list.clear();
        notifyObservers(Observer.Event.Removed);
    }
    public int size() {
        return list.size();
    }
    public boolean contains(E object) {
        return list.contains(object);
    }
    public boolean isEmpty() {
        return (size() == 0);
    }
    public static interface Observer {
        static enum Event {
            AllChanged, Init, Added, Removed
        }
        public void onDataChanged(Event event, int size, int itemCount);
    }
}
