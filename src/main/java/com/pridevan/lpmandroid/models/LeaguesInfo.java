/*
 * Wraps an array of per-league entries indexed by league number minus one, so league 1 is
 * infos[0]; saveToDb stores the whole array under the key league_group_info.
 */
package com.pridevan.lpmandroid.models;

import com.pridevan.lpmandroid.loaders.LpmDatabase;

public class LeaguesInfo {
    private LeaguesInfoEntry[] infos;

    public LeaguesInfo(LeaguesInfoEntry[] entries) {
        infos = entries;
    }

    /**
     * No clamping here: league must be between 1 and getLeaguesCount(), or the array access
     * throws.
     */
    public int getGroupsCount(int league) {
        return infos[league - 1].groupsCount;
    }

    /**
     * With three leagues, 0 returns the first entry and 7 returns the third.
     */
    public LeaguesInfoEntry getInfo(int league) {
        // clamp the league number to the range 1..length
        league = Math.max(1, Math.min(infos.length, league));
        return infos[league - 1];
    }

    public int getLeaguesCount() {
        return infos.length;
    }

    /**
     * Only the upper bound is checked, so a league below 1 fails with
     * ArrayIndexOutOfBoundsException instead. The change stays in memory until saveToDb runs.
     */
    public void updateGroupsCount(int league, int newCount) {
        if (league > infos.length) {
            throw new IllegalArgumentException("Wrong league number: " + league);
        }

        infos[league - 1].groupsCount = newCount;
    }

    public void saveToDb() {
        LpmDatabase.getInstance().putObject(infos, "league_group_info");
    }
}
