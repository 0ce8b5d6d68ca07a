package com.pridevan.lpmandroid.activities;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pridevan.lpmandroid.GameTestSupport;
import com.pridevan.lpmandroid.R;
import com.pridevan.lpmandroid.engine.GameEngine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MoneyExploreTest {
    static void dump(View v, StringBuilder b) {
        if (v instanceof TextView && v.getVisibility() == View.VISIBLE) b.append('[').append(((TextView) v).getText()).append(']');
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) dump(((ViewGroup) v).getChildAt(i), b);
    }
    static void show(android.app.Activity a) throws Exception {
        GameTestSupport.settle(); GameTestSupport.settle();
        StringBuilder b = new StringBuilder();
        dump(a.getWindow().getDecorView(), b);
        System.out.println("SCREEN " + a.getClass().getSimpleName() + " finishing=" + a.isFinishing() + ": " + b);
    }
    @Test
    public void explore() throws Exception {
        HomeActivity home = GameTestSupport.newGame(0, 2);
        GameEngine e = GameEngine.getInstance();
        System.out.println("money " + e.getMoney() + " seats " + e.getSeatsCount() + " st " + e.getStandingsCount() + " league " + e.currentLeague + " sp " + e.getSeatTicketPrice());
        int[] menus = {R.string.menu_stadium, R.string.menu_expenses, R.string.menu_advertising, R.string.menu_banks, R.string.menu_investments, R.string.menu_statistics, R.string.menu_grouptable, R.string.menu_timetable};
        Class<?>[] cls = {StadiumActivity.class, ExpensesActivity.class, AdvertisingActivity.class, BanksActivity.class, InvestmentsActivity.class, StatisticsActivity.class, GroupTablesActivity.class, TimetableActivity.class};
        for (int i = 0; i < menus.length; i++) {
            try {
                @SuppressWarnings("unchecked")
                android.app.Activity a = GameTestSupport.openFromMenu(home, menus[i], (Class<android.app.Activity>) cls[i]).get();
                show(a);
            } catch (Throwable t) { System.out.println("FAIL " + cls[i].getSimpleName() + " " + t); t.printStackTrace(System.out); }
        }
    }
}
