/*
 * Runs LpmDatabase.getRequirementsCursor in the background with the key given to the constructor,
 * passed unchanged; loadInBackground returns whatever createCursor gets.
 */
package com.pridevan.lpmandroid.loaders;

import android.content.Context;
import android.database.Cursor;

public final class ByKeyCursorLoader extends BaseCursorLoader {
  
    private String key;
        
    public ByKeyCursorLoader(Context context, String key) {
        super(context);
        
        this.key = key;
    }
  
    @Override
    public final Cursor createCursor() {
        
        return LpmDatabase.getInstance().getRequirementsCursor(key);
        
    }

    @Override
    public final Object loadInBackground() {
        return createCursor();
    }
}
