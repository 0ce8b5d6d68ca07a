/*
 * Base for loaders whose subclasses supply a Cursor from createCursor on a worker thread; the
 * latest result is kept in one field. Every delivered result passes through swapCursor, which
 * stores it and closes the cursor it replaces. A result arriving after reset is closed at once.
 * onCanceled and onReset close cursors that no longer have a reader.
 */
package com.pridevan.lpmandroid.loaders;

import android.content.AsyncTaskLoader;
import android.content.Context;
import android.database.Cursor;

import com.pridevan.lpmandroid.activities.BaseActivity;

public abstract class BaseCursorLoader extends AsyncTaskLoader {

    private Cursor cursor;

    public BaseCursorLoader(Context context){
        super(context);
    }

    public abstract Cursor createCursor();

    @Override
    public void deliverResult(Object data) {
        // Routing through swapCursor means the previous cursor is closed only after the new one is
        // delivered.
        this.swapCursor((Cursor)data);
    }

    @Override
    public Object loadInBackground() {
        return this.createCursor();
    }

    @Override
    public void onCanceled(Object data) {
        Cursor cursor = (Cursor)data;
        if(cursor != null && cursor.isClosed() == false) {
            cursor.close();
        }
    }

    @Override
    protected Object onLoadInBackground() {
        // The base call runs loadInBackground, so an exception from createCursor is logged here
        // and becomes a null result.
        return this.loadCursor();
    }

    private void swapCursor(Cursor paramCursor) {
        // A result that arrives after reset has no owner, so it is closed instead of stored.
        boolean isReset = this.isReset();
        if(isReset) {
            if(paramCursor != null) {
                paramCursor.close();
            }
        } else {
            Cursor oldCursor = this.cursor;
            this.cursor = paramCursor;
            boolean isStarted = this.isStarted();
            if(isStarted) {
                super.deliverResult(paramCursor);
            }
            // The identity check stops a cursor re-delivered by onStartLoading from closing
            // itself.
            if(oldCursor != null && oldCursor != paramCursor && oldCursor.isClosed() == false) {
                oldCursor.close();
            }
        }
    }

    private Cursor loadCursor() {
        Cursor result;
        try {
            result = (Cursor)super.onLoadInBackground();
        } catch (Exception exp) {
            BaseActivity.logError(exp.getMessage());
            result = null;
        }
        return result;
    }

    @Override
    protected void onStartLoading() {
        // Re-delivers the cached cursor to a restarted loader; a new load runs only if content
        // changed or nothing is cached.
        if(this.cursor != null) {
            this.swapCursor(cursor);
        }
        boolean contentChanged = this.takeContentChanged();
        if(contentChanged || cursor == null) {
            this.forceLoad();
        }
    }

    @Override
    protected void onStopLoading() {
        this.cancelLoad();
    }

    @Override
    protected void onReset() {
        super.onReset();
        this.onStopLoading();
        Cursor cursor = this.cursor;
        if(cursor != null && cursor.isClosed() == false) {
            cursor.close();
        }
        // Clearing the field makes the next start force a fresh load.
        this.cursor = null;
    }
}
