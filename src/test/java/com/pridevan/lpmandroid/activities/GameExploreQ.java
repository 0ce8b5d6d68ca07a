package com.pridevan.lpmandroid.activities;
class GameExploreQ { static String q(String sql) {
        android.database.Cursor c = com.pridevan.lpmandroid.loaders.LpmDatabase.getInstance().db.rawQuery(sql, null);
        StringBuilder b = new StringBuilder();
        while (c.moveToNext()) { for (int i = 0; i < c.getColumnCount(); i++) b.append(c.getString(i)).append(','); b.append(" | "); }
        c.close();
        return b.toString(); } }
