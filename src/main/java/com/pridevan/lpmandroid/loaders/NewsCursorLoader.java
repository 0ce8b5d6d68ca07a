/*
 * Loads the news rows with is_hidden 0, newest _id first. When the first flag is set, the rows are
 * limited to unexecuted items whose kind is not in LpmDatabase.NEWS_KINDS_CSV. When search text is
 * given, they are filtered by substring of news_content. It returns null, after logging, when no
 * database is open or the query throws.
 */
package com.pridevan.lpmandroid.loaders;

import android.content.Context;
import android.database.Cursor;

import com.pridevan.lpmandroid.activities.BaseActivity;

public final class NewsCursorLoader extends BaseCursorLoader {

   private boolean excludeExecuted;
   private String searchText;
        
   public NewsCursorLoader(Context context, boolean excludeExecuted, String searchText) {
      super(context);
            
      this.excludeExecuted = excludeExecuted;
      this.searchText = searchText;
            
   }
   
   @Override
   public final Cursor createCursor() {
        
      Cursor cursor = null;
      
      if (!LpmDatabase.isDatabaseOpen()) {
         BaseActivity.log("Accessing the news when there is no active DB!");
      } else {
         try {
            LpmDatabase db = LpmDatabase.getInstance();
            // A true flag selects is_executed == 0 rows and excludes the listed kinds.
            boolean executedOnly = this.excludeExecuted;
            String searchText = this.searchText;
            String queryWhere = (executedOnly) ?
               String.format("%1$s == 0 AND %2$s NOT IN (%3$s)", 
                    "is_executed", "kind", LpmDatabase.NEWS_KINDS_CSV)
                                :
               "1==1";
            String orderBy = "_id DESC";
            
            String searchQueryClause = "";
            String[] searchQueryArgs = null;
            
            // The trimmed text is wrapped in wildcards; for example "  cup " becomes "%cup%",
            // since %% in the format is a literal percent. Whitespace-only text becomes "%%",
            // which matches any non-null content. Null text adds no clause and passes null
            // arguments.
            if (searchText != null) {
               searchText = searchText.trim();
               searchQueryClause = String.format("AND %s LIKE ?", "news_content");
              
               searchQueryArgs = new String[] {
                            String.format("%%%s%%", searchText)
                };
           }
            
           String sqlQuery = String.format(
               "SELECT %4$s, %5$s, %6$s, %7$s, %9$s " +
               "FROM %1$s " +
               "WHERE %2$s %8$s " +
               "AND %10$s == 0 " +       
               "ORDER BY %3$s",
               // arguments:
               "news",                  // 1
               queryWhere,              // 2
               orderBy,                 // 3
               "_id",                   // 4 ---- SELECT arguments
               "news_content",          // 5
               "kind",                  // 6
               "is_executed",           // 7
               searchQueryClause,       // 8 - search condition
               "date_txt",              // 9
               "is_hidden"              // 10
           );
            
           Cursor c = db.db.rawQuery(sqlQuery, searchQueryArgs);  
           c.moveToFirst();
           cursor = c;
         } catch (Exception e) {
            BaseActivity.log("DB problem in the NewsCursorLoader: " + e.getMessage());
         }
      }
      return cursor;          
   }

   @Override
   public final Object loadInBackground() {
      return createCursor();
   }

}
