/*
 * A read-only List whose contents come from asynchronous loads that subclasses start in startLoad
 * and finish through applyItems or failLoad. refresh and loadMore both call cancel before
 * beginLoad, so a previous load is stopped first. Listeners get onLoading when a load starts and
 * onLoaded or onError when it ends. During a refresh the old items stay until new data arrives,
 * and the saved more-available flag is copied into moreAvailable only at that moment.
 */
package com.mx.welvilor.base;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;

/**
 * A list of data, with support for asynchronously loading more/refreshing data.
 * Only data/iterator access is made available to users.
 */
public abstract class DataList<D> implements List<D> {
    private ArrayList<DataListener> listeners = new ArrayList<>();
    /**
     * Listeners the list does not keep alive; cleared entries are skipped when notifying and
     * pruned in removeListener.
     */
    private LinkedList<WeakReference<DataListener>> weakListeners = new LinkedList<>();

    private ArrayList<D> items = new ArrayList<>();
    protected boolean refreshing;
    protected boolean moreAvailable = true;
    /**
     * The value moreAvailable takes when a refresh completes. refresh sets it to true and
     * disableMore to false, so a refreshed list allows more loads unless the load itself disables
     * them.
     */
    private boolean savedMoreAvailable;
    private boolean loading;
    private boolean stopOnEmpty;

    protected DataList() {
    }

    public void removeListener(DataListener listener) {
        listeners.remove(listener);
        for (Iterator<WeakReference<DataListener>> iterator = weakListeners.iterator();
             iterator.hasNext(); ){
            DataListener existingListener = iterator.next().get();
            // Also drops any entry whose referent has been garbage-collected, so cleared weak
            // entries are pruned only here.
            if (existingListener == null || existingListener == listener) {
                iterator.remove();
            }
        }
    }

    public void addListener(DataListener listener) {
        listeners.add(listener);
    }

    public void addWeakListener(DataListener listener) {
        weakListeners.add(new WeakReference<>(listener));
    }

    /**
     * Is current triggered by last call to refresh()
     */
    public boolean isRefreshing() {
        return refreshing;
    }

    /**
     * Loads more data, if available.
     * @return Whether loading more data has been started.
     */
    public boolean loadMore() {
        if (hasMore()) {
            // Stops any pending load; since cancel clears refreshing, a refresh in progress is
            // dropped and this load appends instead.
            cancel();
            beginLoad();
            return true;
        }
        else {
            refreshing = false;
            return false;
        }
    }

    private void beginLoad() {
        loading = true;
        notifyLoading();
        startLoad();
    }

    /**
     * Refresh the content.
     * The original content will be kept until data set is available, and then replaced.
     */
    public void refresh() {
        // cancel copies moreAvailable into savedMoreAvailable first. The next line overrides that
        // with true, while moreAvailable itself keeps its old value until applyItems.
        cancel();
        savedMoreAvailable = true;
        refreshing = true;
        onRefreshStart();
        beginLoad();
    }

    /**
     * Stop pending loading runnable(s)
     */
    protected void cancelPending() {
    }

    /**
     * Cancels any pending loading runnable.
     */
    public void cancel() {
        cancelPending();
        // Leaves items and moreAvailable as they are, and sends no listener callback.
        refreshing = false;
        savedMoreAvailable = moreAvailable;
        loading = false;
    }

    protected abstract void startLoad();

    @Override
    public int size() {
        return items.size();
    }

    @Override
    public D get(int index) {
        return items.get(index);
    }

    /**
     * A snapshot copy, unaffected by later loads, unlike iterator or subList, which read the live
     * backing list.
     */
    public List<D> copyItems() {
        return new ArrayList<>(items);
    }

    /**
     * Return whether more items are available.
     */
    public boolean hasMore() {
        return moreAvailable;
    }

    /**
     * Return whether a load has been started and its result has not been supplied yet.
     */
    public boolean isLoading() {
        return loading;
    }

    /**
     * Called before a refresh request starts loading.
     */
    protected void onRefreshStart() {
    }

    protected void notifyLoading() {
        // Repeats the assignment in beginLoad, so calling this alone also marks the list as
        // loading.
        loading = true;
        for (DataListener listener : listeners) {
            listener.onLoading(this);
        }
        for (WeakReference<DataListener> weakListenerRef : weakListeners) {
            DataListener weakListener = weakListenerRef.get();
            if (weakListener != null) {
                weakListener.onLoading(this);
            }
        }
    }

    /**
     * Supply more data. Start from beginning if refreshing.
     */
    protected void applyItems(List<D> moreData) {
        applyItems(moreData, false);
    }

    protected void applyItems(List<D> moreData, boolean insertFirst) {
        loading = false;
        if (refreshing) {
            refreshing = false;
            // Example: a refresh started while moreAvailable was false sets savedMoreAvailable to
            // true, so hasMore becomes true here unless parsing called disableMore.
            moreAvailable = savedMoreAvailable;
            // Old items are cleared unless stopOnEmpty is on and the new page is null or empty, in
            // which case they are kept.
            if (!isEmptyResult(moreData)) {
                clearItems();
            }
        }

        // A null page adds nothing but still notifies onLoaded.
        if (moreData != null) {
            if (!insertFirst) {
                items.addAll(moreData);
            }
            else {
                // Prepends the whole page, keeping its order, ahead of the existing items.
                items.addAll(0, moreData);
            }
        }
        syncItems();
        for (DataListener listener : listeners) {
            listener.onLoaded(this);
        }
        for (WeakReference<DataListener> weakListenerRef : weakListeners) {
            DataListener weakListener = weakListenerRef.get();
            if (weakListener != null) {
                weakListener.onLoaded(this);
            }
        }
    }

    private boolean isEmptyResult(List<D> moreData) {
        return stopOnEmpty && (moreData == null || moreData.size() == 0);
    }

    private void syncItems() {
        List<D> itemList = getItems();
        // A subclass overriding getItems can supply a different list, whose contents then replace
        // items. With the default, both are the same object, and clearing it before addAll would
        // empty it, hence the identity check.
        if (itemList != items) {
            items.clear();
            items.addAll(itemList);
        }
    }

    protected List<D> getItems() {
        return items;
    }

    protected void clearItems() {
        items.clear();
    }

    protected void disableMore() {
        // Clears both flags so the value survives the restore in applyItems at the end of a
        // refresh.
        moreAvailable = false;
        savedMoreAvailable = false;
    }

    protected void failLoad(Throwable exception) {
        // Items and moreAvailable are left unchanged, so a failed refresh keeps the old content.
        refreshing = false;
        loading = false;
        for (DataListener listener : listeners) {
            listener.onError(this, exception);
        }
        for (WeakReference<DataListener> weakListenerRef : weakListeners) {
            DataListener weakListener = weakListenerRef.get();
            if (weakListener != null) {
                weakListener.onError(this, exception);
            }
        }
    }

    // List support
    @Override
    public boolean isEmpty() {
        return items.isEmpty();
    }

    @Override
    public boolean contains(Object o) {
        return items.contains(o);
    }

    @Override
    public Iterator<D> iterator() {
        // Iterators are live over the backing ArrayList and fail with
        // ConcurrentModificationException if a load's result is applied during iteration.
        return items.iterator();
    }

    @Override
    public Object[] toArray() {
        return items.toArray();
    }

    @Override
    public <T> T[] toArray(T[] array) {
        return items.toArray(array);
    }

    @Override
    public boolean add(D o) {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean remove(Object o) {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean containsAll(Collection<?> collection) {
        return items.containsAll(collection);
    }

    @Override
    public boolean addAll(Collection<? extends D> collection) {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean addAll(int index, Collection<? extends D> collection) {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean removeAll(Collection<?> collection) {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean retainAll(Collection<?> collection) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void clear() {
        throw new UnsupportedOperationException();
    }

    @Override
    public D set(int index, D element) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void add(int index, D element) {
        throw new UnsupportedOperationException();
    }

    @Override
    public D remove(int index) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int indexOf(Object o) {
        return items.indexOf(o);
    }

    @Override
    public int lastIndexOf(Object o) {
        return items.lastIndexOf(o);
    }

    @Override
    public ListIterator<D> listIterator() {
        return items.listIterator();
    }

    @Override
    public ListIterator<D> listIterator(int index) {
        return items.listIterator(index);
    }

    @Override
    public List<D> subList(int fromIndex, int toIndex) {
        return items.subList(fromIndex, toIndex);
    }


    /**
     * Callbacks fire on the thread that calls notifyLoading, applyItems or failLoad; strong
     * listeners are called before weak ones, each in insertion order.
     */
    public interface DataListener {
        void onLoading(DataList dataList);
        void onError(DataList dataList, Throwable exception);
        void onLoaded(DataList dataList);
    }
}
