/*
 * Runs LpmDatabase.getLoanNewsSorted in the background with the value given to the constructor,
 * passed unchanged; loadInBackground returns exactly the cursor that createCursor obtains.
 */
package com.pridevan.lpmandroid.loaders;

import android.content.Context;
import android.database.Cursor;

public final class ByValueCursorLoader extends BaseCursorLoader {
  
    private String value;
        
    public ByValueCursorLoader(Context context, String value) {
        super(context);
        
        this.value = value;
        
    }
  
    @Override
    public final Cursor createCursor() {
        
        return LpmDatabase.getInstance().getLoanNewsSorted(value);
        
    }

    @Override
    public final Object loadInBackground() {
        return createCursor();
    }
}
