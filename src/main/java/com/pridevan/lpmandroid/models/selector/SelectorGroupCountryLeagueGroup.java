/*
 * Lists every team of one league group in one country, ordered by id so the result is repeatable.
 * The argument of selectTeams is used as the group number, matched against the _group column, not
 * as a team count. The list is returned only when its size equals teamsCount; otherwise the result
 * is null.
 */
package com.pridevan.lpmandroid.models.selector;

import android.database.Cursor;
import android.database.sqlite.SQLiteQueryBuilder;

import com.pridevan.lpmandroid.engine.GameEngine;
import com.pridevan.lpmandroid.loaders.LpmDatabase;
import com.pridevan.lpmandroid.models.stage.CompetitionStage;

import java.util.ArrayList;
import java.util.List;

/** Returns all teams of the given group from a given {@code league} in a given {@code countryId} */
public final class SelectorGroupCountryLeagueGroup extends Selector {

    private int league;
    private int groupsCount;
    private int countryId;

    public SelectorGroupCountryLeagueGroup(CompetitionStage stage, int teamsCount, int id, int league, int groupsCount, int countryId) {
        super(stage, teamsCount, id);
        this.league = league;
        this.groupsCount = groupsCount;
        this.countryId = countryId;
    }

    @Override
    public String toString() {
        return String.format("SelectorGroupCountryLeagueGroup (%1$d), countryId: %2$d, league: %3$d, groups count: %4$d", id,
                countryId, league, groupsCount);
    }

    @Override
    public boolean isImmediate() {
        // Immediate only when the country differs from the current one, as in
        // SelectorCountryLeague.
        return countryId != GameEngine.getInstance().getCurrentCountryId();
    }

    @Override
    public List<Integer> selectTeams(int group) {
        List<Integer> retrievedTeamIds = null;

        LpmDatabase db = LpmDatabase.getInstance();
        final String countryIdFinal = this.countryId + "";
        final String leagueFinal = this.league + "";

        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
        String[] columns = new String[] {"_id"};
        String selection = String.format("%1$s = ? AND %2$s = ? AND %3$s = ?",
                "league", "_group", "ref_country_id");
        String[] selectionArgs = new String[]{leagueFinal, String.valueOf(group), countryIdFinal};

        queryBuilder.setTables("teams");
        Cursor c = queryBuilder.query(db.db, columns, selection, selectionArgs, null, null,
                "_id ASC");

        // On an empty result the cursor is already after the last row, so the loop adds nothing
        // and the empty list then becomes null unless teamsCount is 0.
        c.moveToFirst();

        retrievedTeamIds = new ArrayList<>();
        while (!c.isAfterLast()) {
            int teamId = c.getInt(0);

            retrievedTeamIds.add(teamId);
            c.moveToNext();
        }

        c.close();

        // For example, teamsCount 6 with a group holding 5 teams gives null.
        retrievedTeamIds = retrievedTeamIds.size() == teamsCount ? retrievedTeamIds : null;

        return retrievedTeamIds;
    }
}
