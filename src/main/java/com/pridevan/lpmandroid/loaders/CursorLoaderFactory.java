package com.pridevan.lpmandroid.loaders;

import android.content.Loader;

/**
 * Factory of {@link Loader} instances.
 */
public interface CursorLoaderFactory<T> {
    /**
     * Each call returns a loader that produces T.
     */
    Loader<T> createLoader();
}
