/*
 * Runs LpmDatabase.getCompaniesSorted in the background with the key given to the constructor,
 * passed unchanged; loadInBackground returns exactly the cursor that createCursor obtains.
 */
package com.pridevan.lpmandroid.loaders;

import android.content.Context;
import android.database.Cursor;

public final class ByNameCursorLoader extends BaseCursorLoader {
  
    private String key;
        
    public ByNameCursorLoader(Context context, String key) {
        super(context);
        
        this.key = key;
        
    }
  
    @Override
    public final Cursor createCursor() {
        
        return LpmDatabase.getInstance().getCompaniesSorted(key);
        
    }

    @Override
    public final Object loadInBackground() {
        return createCursor();
    }

}
