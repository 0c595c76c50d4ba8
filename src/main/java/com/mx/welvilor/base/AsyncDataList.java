/*
 * Runs each load of a DataList on a background AsyncTask and returns the outcome on the main
 * thread. The value from loadData, or any Throwable it throws, is packed into a Pair. A non-null
 * value is turned into items by parseResult and passed to supplyItems, while a null one goes to
 * failLoad.
 */
package com.mx.welvilor.base;

import android.os.AsyncTask;
import android.util.Pair;

import java.io.IOException;
import java.util.List;

import org.json.JSONException;

public abstract class AsyncDataList<T, D> extends DataList<D> {
    /**
     * Holds the task started by the latest startLoad; it is replaced on each call and cleared by
     * cancelPending.
     */
    private AsyncTask<Void, Void, Pair<T, Throwable>> loadTask;

    protected abstract T loadData(boolean refreshing) throws IOException, JSONException;
    protected abstract List<D> parseResult(T result, boolean refreshing);

    @Override
    protected void cancelPending() {
        super.cancelPending();
        if (loadTask != null) {
            // Interrupts the worker; a cancelled AsyncTask skips onPostExecute, so its result
            // never reaches the list.
            loadTask.cancel(true);
            loadTask = null;
        }
    }

    @Override
    protected void startLoad() {
        loadTask = new AsyncTask<Void, Void, Pair<T, Throwable>>() {
            @Override
            protected Pair<T, Throwable> doInBackground(Void... voids) {
                return load(voids);
            }

            @Override
            protected void onPostExecute(Pair<T, Throwable> result) {
                deliver(result);
            }

            protected Pair<T, Throwable> load(Void... voids) {
                Pair<T, Throwable> result;
                try {
                    result = new Pair<T, Throwable>(loadData(isRefreshing()), null);
                }
                catch (Throwable e) {
                    result = new Pair<T, Throwable>(null, e);
                }
                return result;
            }

            protected void deliver(Pair<T, Throwable> result) {
                // A null value returned without an exception also lands here, calling failLoad
                // with a null Throwable.
                if (result.first == null) {
                    failLoad(result.second);
                }
                else {
                    // Runs on the main thread, so parseResult may change list state such as
                    // moreAvailable before the items are applied.
                    supplyItems(parseResult(result.first, isRefreshing()));
                }
            }
        };
        loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    protected void supplyItems(List<D> items) {
        applyItems(items);
    }
}
