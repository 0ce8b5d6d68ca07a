/*
 * Runs LpmDatabase.getTransactions in the background with the key given to the constructor, passed
 * unchanged; loadInBackground returns exactly the cursor that createCursor obtains.
 */
package com.pridevan.lpmandroid.loaders;

import android.content.Context;
import android.database.Cursor;

public final class ByLabelCursorLoader extends BaseCursorLoader {
  
    private String key;
        
    public ByLabelCursorLoader(Context context, String key) {
        super(context);
        
        this.key = key;
        
    }
  
    @Override
    public final Cursor createCursor() {
        
        return LpmDatabase.getInstance().getTransactions(key);
        
    }

    @Override
    public final Object loadInBackground() {
        return createCursor();
    }

}
