/*
 * Returns a single team id stored earlier in the misc table under 'SELECTOR_TEAM_BY_KEYWORD_' plus
 * the keyword, such as one written by FinisherGroupPositionUpdateKeywordTeam. isReady and
 * selectTeams apply the same test, a present and positive id, so checking isReady first keeps
 * selectTeams from throwing.
 */
package com.pridevan.lpmandroid.models.selector;

import com.pridevan.lpmandroid.loaders.LpmDatabase;
import com.pridevan.lpmandroid.models.stage.CompetitionStage;

import java.util.ArrayList;
import java.util.List;

/** Returns the team id for a single team selected given the DB string representing its team id. */
public final class SelectorTeamByKeyword extends Selector {
    private String keyword;

    protected SelectorTeamByKeyword(CompetitionStage stage, int teamsCount, int id, String keyword) {
        super(stage, teamsCount, id);
        this.keyword = keyword;
    }

    @Override
    public boolean isImmediate() {
        return false;
    }

    @Override
    public List<Integer> selectTeams(int count) {
        // The count argument is ignored, and the result always holds exactly one id.
        Integer teamId = LpmDatabase.getInstance().getMiscInteger(getDbKeyword());
        if (teamId == null || teamId <= 0) {
            throw new IllegalArgumentException("Unable to read (or wrong value) team's id for the SelectorTeamByKeyword, DB keyword: " + getDbKeyword());
        }

        List<Integer> result = new ArrayList<>();
        result.add(teamId);

        return result;
    }

    @Override
    public boolean isReady() {
        Integer teamId = LpmDatabase.getInstance().getMiscInteger(getDbKeyword());
        return (teamId != null && teamId > 0);
    }

    @Override
    public String toString() {
        return String.format("SelectorTeamByKeyword (%1$d), keyword: %2$s", id, keyword);
    }

    private String getDbKeyword() {
        // Both isReady and selectTeams read through this key, so the writer must store the value
        // under the same prefixed string.
        String dbKeyword = "SELECTOR_TEAM_BY_KEYWORD_" + this.keyword;
        return dbKeyword;
    }
}
