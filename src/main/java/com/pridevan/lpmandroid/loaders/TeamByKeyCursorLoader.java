/*
 * Runs LpmDatabase.getTeamPlayersSorted in the background with the constructor's key. It reads
 * GameEngine's myTeamIdText each time createCursor runs, not once at construction.
 */
package com.pridevan.lpmandroid.loaders;

import android.content.Context;
import android.database.Cursor;

import com.pridevan.lpmandroid.engine.GameEngine;

public final class TeamByKeyCursorLoader extends BaseCursorLoader {
      
        private String key;
        
        public TeamByKeyCursorLoader(Context context, String key) {
            super(context);
            
            this.key = key;
        } 
        
        @Override
        public final Cursor createCursor() {
            
            return LpmDatabase.getInstance().getTeamPlayersSorted(GameEngine.getInstance().myTeamIdText, key);
        }

        @Override
        public final Object loadInBackground() {
            return createCursor();
        }     
}
