/*
 * Draws a fixed number of random teams from one league of one country with a single SQL query. The
 * result is all-or-nothing: it returns null when there are no rows or when fewer rows than
 * teamsCount come back.
 */
package com.pridevan.lpmandroid.models.selector;

import android.database.Cursor;

import com.pridevan.lpmandroid.engine.GameEngine;
import com.pridevan.lpmandroid.loaders.LpmDatabase;
import com.pridevan.lpmandroid.models.stage.CompetitionStage;

import java.util.ArrayList;
import java.util.List;

/** Returns a given number of random teams from the given {@code league} in a given {@code countryId} */
public final class SelectorCountryLeague extends Selector {
    private int league;
    private int countryId;

    public SelectorCountryLeague(CompetitionStage stage, int teamsCount, int id, int league, int countryId) {
        super(stage, teamsCount, id);
        this.league = league;
        this.countryId = countryId;
    }

    @Override
    public String toString() {
        return String.format("SelectorCountryLeague (%1$d), countryId: %2$d, league: %3$d", id, countryId, league);
    }

    @Override
    public boolean isImmediate() {
        // Immediate only for countries other than the current one.
        return countryId != GameEngine.getInstance().getCurrentCountryId();
    }

    @Override
    public List<Integer> selectTeams(final int count) {
        // random teams from the given league
        List<Integer> retrievedTeamIds = null;

        LpmDatabase db = LpmDatabase.getInstance();
        final String countryIdFinal = this.countryId + "";
        final String leagueNumberFinal = this.league + "";
        final String teamsCountFinal = this.teamsCount + "";
        // Placeholders are filled in the order league, country id, limit. ORDER BY RANDOM() with
        // LIMIT gives a different random subset on each call, sized by the field teamsCount rather
        // than the count argument.
        String sql = String.format("SELECT %1$s FROM %2$s WHERE %3$s = ? AND %4$s = ? ORDER BY RANDOM() LIMIT ?",
                "_id", "teams",
                "league", "ref_country_id");

        Cursor c = db.db.rawQuery(sql, new String[] {leagueNumberFinal, countryIdFinal, teamsCountFinal});
        if (!c.moveToFirst()) {
            c.close();
            return null;
        }

        retrievedTeamIds = new ArrayList<>();
        do {
            int teamId = c.getInt(0);

            retrievedTeamIds.add(teamId);
        } while (c.moveToNext());

        c.close();

        // For example, teamsCount 4 with only 3 teams in that league yields 3 rows and therefore
        // null.
        retrievedTeamIds = retrievedTeamIds.size() == teamsCount ? retrievedTeamIds : null;

        return retrievedTeamIds;
    }
}
