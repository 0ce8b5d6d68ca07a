/*
 * Returns the _id and name of each country referenced by at least one team through ref_country_id,
 * ordered by name. DISTINCT collapses the repeated rows that come from several teams in one
 * country.
 */
package com.pridevan.lpmandroid.loaders;

import android.content.Context;
import android.database.Cursor;

public final class CountriesWithTeamsCursorLoader extends BaseCursorLoader {
   
        public CountriesWithTeamsCursorLoader(Context context) {
            super(context);   
        }
  
        @Override
        public final Cursor createCursor() {
            LpmDatabase db = LpmDatabase.getInstance();
            
            String sqlQuery = String.format(
                    "SELECT DISTINCT c.%1$s, c.%2$s FROM %3$s t " +
                    "INNER JOIN %4$s c ON t.%5$s = c.%1$s " +
                    "ORDER BY c.%2$s ASC",
                    // arguments:
                    "_id",
                    "name",
                    "teams",
                    "countries",
                    "ref_country_id"
            );
            Cursor cursor = db.db.rawQuery(sqlQuery, null);            
            // No team with a matching country causes the cursor to be closed and an
            // IllegalArgumentException to be thrown, just as in the plain countries loader.
            if (!cursor.moveToFirst()) {
                cursor.close();
                throw new IllegalArgumentException("Unable to find countries with teams!");
            }
            return cursor;
        }

        @Override
        public final Object loadInBackground() {
            return createCursor();
        }

}
