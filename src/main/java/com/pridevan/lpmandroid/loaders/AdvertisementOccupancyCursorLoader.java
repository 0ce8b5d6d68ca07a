/*
 * Builds one row per advertisement giving the capacity it has occupied and the income it has
 * earned, summed over the executed rows of view_advertisements and grouped by misc_int, which is
 * exposed as _id. The constructor takes a snapshot of advertisement ids from GameEngine.
 * createCursor then adds one UNION branch per id, so an advertisement with no executed rows still
 * shows up as a zero row. The combined result is sorted and positioned on its first row before it
 * is returned.
 */
package com.pridevan.lpmandroid.loaders;

import android.content.Context;
import android.database.Cursor;

import com.pridevan.lpmandroid.engine.GameEngine;
import com.pridevan.lpmandroid.models.Advertisement;

public final class AdvertisementOccupancyCursorLoader extends BaseCursorLoader {

        /**
         * Filled once, in the constructor, so an advertisement added to the engine later gets no
         * zero row until a new loader is created.
         */
        int [] advertisementIds;
        String orderBy;
        
        public AdvertisementOccupancyCursorLoader(Context context, String sortColumn) {
            super(context);
            
            this.orderBy = sortColumn;
            Advertisement[] ads = GameEngine.getInstance().getAdvertisements();
            advertisementIds = new int[ads.length];
            for (int i = 0; i < ads.length; i++) {
                // The id is narrowed to int because it is later written into the SQL text with %d.
                advertisementIds[i] = (int) ads[i].getId();
            };
        }
  
        @Override
        public final Cursor createCursor() {
            LpmDatabase db = LpmDatabase.getInstance();
            int [] ids = this.advertisementIds;
            // A null sort column falls back to misc_int; any other value is placed into ORDER BY
            // unescaped, so it must be a valid SQL term.
            String sortColumn = (this.orderBy == null) ? "misc_int" : this.orderBy;
            
            // adds a zero row for every advertisement without executed transactions
            StringBuilder sbUnionSelect = new StringBuilder();
            // With ids {3, 7}, two branches are appended, and each yields (0, 0, id) only when
            // that id is absent from the executed misc_int values. With no advertisements, only
            // the aggregate query runs.
            for (int i = 0; i < ids.length; i++) {
               sbUnionSelect.append(
                       String.format(
                               " UNION " +
                               "SELECT 0 AS %1$s, 0 AS %2$s, %3$d AS %4$s " +
                               "WHERE %4$s NOT IN " +
                               "(SELECT DISTINCT %5$s FROM %6$s WHERE %7$s = 1)",
                               //arguments:
                               "occupied_capacity", 
                               "income",              
                               ids[i],    
                               "_id",  
                               "misc_int",           
                               "view_advertisements",                      
                               "is_executed"        
                               )); 
            }
            // The columns are occupied_capacity = SUM(capacity), income = SUM(amount * capacity),
            // then the id, in the same order as the zero branches, because UNION matches columns
            // by position. For example, executed rows with capacity 2 and 3 at amount 10 give 5
            // and 50.
            String sqlQuery = String.format(
                "SELECT SUM(%1$s) AS %2$s, " +
                "SUM(%3$s * %1$s) AS %4$s, " +
                "%5$s AS %7$s " +
                "FROM %6$s " +
                "WHERE %8$s=1 " +
                "GROUP BY %5$s %9$s " +
                "ORDER BY %10$s;",
                    // arguments:
                    "capacity",                         // 1
                    "occupied_capacity",                // 2
                    "amount",                           // 3
                    "income",                           // 4
                    "misc_int",                         // 5
                    "view_advertisements",              // 6
                    "_id",                              // 7
                    "is_executed",                      // 8
                    sbUnionSelect.toString(),             // 9 - UNION query
                    sortColumn                          // 10
            );
            Cursor cursor = db.db.rawQuery(sqlQuery, null);   
            // The boolean result is ignored, so an empty result is still returned as a cursor.
            cursor.moveToFirst();
            return cursor;
        }       
 
        @Override
        public final Object loadInBackground() {
            return createCursor();
        }
}
