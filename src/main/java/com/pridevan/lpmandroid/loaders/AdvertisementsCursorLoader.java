/*
 * Loads the executed rows of view_advertisements, adds a computed income column (capacity times
 * amount), and orders them by a caller-chosen column and direction. Only the executed flag is a
 * bound argument; the sort column is spliced into the SQL.
 */
package com.pridevan.lpmandroid.loaders;

import android.content.Context;
import android.database.Cursor;

public final class AdvertisementsCursorLoader extends BaseCursorLoader {

        private final String sortColumn;
        private final boolean ascending;
        
        public AdvertisementsCursorLoader(Context context, String sortColumn, boolean ascending) {
            super(context);
            
            this.sortColumn = sortColumn;
            this.ascending = ascending;
        }
  
        @Override
        public final Cursor createCursor() {
            LpmDatabase db = LpmDatabase.getInstance();
            String sortColumn = this.sortColumn;
            boolean ordering = this.ascending;
            // A null column defaults to remaining_duration, while the direction always comes from
            // the constructor flag.
            if (sortColumn == null) {
                sortColumn = "remaining_duration";
            }     
            // For example, sortColumn "income" with ascending false produces "ORDER BY income
            // DESC", which sorts on the computed alias.
            String sqlQuery = String.format(
                                "SELECT *, (%1$s * %2$s) AS %3$s " +
                                "FROM %4$s " +
                                "WHERE %5$s == ? " +
                                "ORDER BY %6$s",
                               // arguments:
                                "capacity", 
                                "amount",
                                "income",
                                "view_advertisements",                      
                                "is_executed",                     
                                sortColumn + (ordering ? " ASC" : " DESC")
                           );
            // "1" fills the is_executed placeholder. The cursor is returned without being moved to
            // a row.
            return db.db.rawQuery(sqlQuery, 
                                                      new String[] {"1"});            
        }

        @Override
        public final Object loadInBackground() {
            return createCursor();
        }

}
