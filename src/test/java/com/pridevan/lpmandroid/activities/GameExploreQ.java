package com.pridevan.lpmandroid.activities;
import android.database.Cursor;
import com.pridevan.lpmandroid.loaders.LpmDatabase;
public class GameExploreQ {
    static String q(String sql) {
        Cursor c = LpmDatabase.getInstance().db.rawQuery(sql, null);
        StringBuilder b = new StringBuilder();
        while (c.moveToNext()) { for (int i = 0; i < c.getColumnCount(); i++) b.append(c.getString(i)).append(','); b.append(" | "); }
        c.close();
        return b.toString();
    }
}
