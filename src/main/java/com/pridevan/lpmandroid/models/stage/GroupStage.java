/*
 * Runs a round-robin group stage split into groupCount groups, each treated as having
 * getTeamCount() teams. trySelectTeams() picks the teams and may seed their points from another
 * stage. getMatches() returns one group's matches for a round. It reads them from the database or
 * generates them from a round-robin schedule that is built once and shared by all groups.
 * getMatchesForRound() joins the per-group lists, and onGameChanged() recalculates each group's
 * standings from a round's matches.
 */
package com.pridevan.lpmandroid.models.stage;

import android.util.SparseArray;

import com.pridevan.lpmandroid.R;
import com.pridevan.lpmandroid.activities.BaseActivity;
import com.pridevan.lpmandroid.loaders.LpmDatabase;
import com.pridevan.lpmandroid.models.Competition;
import com.pridevan.lpmandroid.models.MatchInfo;

import java.util.Map;

import junit.framework.Assert;

public final class GroupStage extends CompetitionStage {

    /**
     * Number of groups, numbered 1 through groupCount.
     */
    public int groupCount;
    private boolean importEnabled;
    /**
     * Scale for points imported from importStage; 0 or below turns the import off.
     */
    private double pointsFactor;
    private int importStage;

    public GroupStage(Competition competition, int overallStageNumber,
                      String name, int teamCount, boolean gameReturnEnabled, boolean isDraw2Legs,
                      int groupCount, boolean importEnabled, double pointsFactor, int importStage) {
        super(competition, overallStageNumber, name, teamCount, gameReturnEnabled, isDraw2Legs);
        this.groupCount = groupCount;
        this.importEnabled = importEnabled;
        this.pointsFactor = pointsFactor;
        this.importStage = importStage;
    }

   /**
    * Standings keyed by group number, filled lazily by GroupStageFinisher.groupStandings(); null
    * until then.
    */
   public SparseArray<LpmDatabase.GroupStanding[]> groupStandings = null;

    private boolean hasEvenTeams() {
        return (getTeamCount() % 2 == 0);
    }

    @Override
    public final String getGameTitle(int gameNumber) {
        if (gameNumber > getGameCount())
            throw new IllegalArgumentException("Wrong gameNumber: " + gameNumber + " for Competition Stage: " + this);
        if (gameNumber <= 0)
            throw new IllegalArgumentException("Wrong value of the gameNumber: " + gameNumber);
        return String.format(BaseActivity.getResString(R.string.lbl_CompetitionStageGroup_game_number),
                name, gameNumber);
    }

    /**
     * Gets the total number of games (matches) in the stage
     *
     * @return total number of games in the stage
     */
    @Override
    protected final int getGameCount() {
        // An even group plays n-1 rounds and an odd group n rounds, with one team idle each round;
        // two legs double this. Example: 4 teams two-legged gives 6, and 5 teams single-legged
        // gives 5.
        return (twoLegged ? 2 : 1) * (getTeamCount() - (hasEvenTeams() ? 1 : 0));
    }

    @Override
    public final boolean trySelectTeams() {
        boolean res = selectTeams(groupCount, importEnabled);
        // Points are imported only after a successful selection, and hasPointsInStage stops a
        // repeat call from inserting them twice.
        if (res && selectedTeamIds != null
                && pointsFactor > 0 && !LpmDatabase.getInstance().hasPointsInStage(stageNumber)) {

            Map<Integer, Integer> importedPoints = LpmDatabase.getInstance().getTeamPointsScaled(importStage, pointsFactor);
            // Joins an outer transaction if one is running; otherwise the insert is wrapped in its
            // own transaction.
            boolean shouldCommit = !LpmDatabase.getInstance().isTransactionInProgress();
            if (shouldCommit) LpmDatabase.getInstance().beginNamedTransaction("ImportPointsFromStage");
            LpmDatabase.getInstance().insertGroupStats(selectedTeamIds, importedPoints, stageNumber);
            if (shouldCommit) LpmDatabase.getInstance().endNamedTransaction("ImportPointsFromStage");
        }
        return res;
    }

    /**
     * Gets a collection of the matches for a round in this stage.
     *
     * @param groupNo group number, 1-based
     * @param roundNo the round number, 1-based
     * @return a collection of games
     */
    @Override
    public final MatchInfo[] getMatches(int groupNo, int roundNo) {
        MatchInfo[] res = null;
        // Stored matches take precedence over generation, so a round is built and inserted only
        // once per group.
        res = LpmDatabase.getInstance().getMatchesForStage(stageNumber, roundNo, groupNo);
        if (res == null) {
            // Slot numbers in the schedule are indexes into this group's ids array.
            int[] ids = getSelectedTeamIds(groupNo);
            if (ids == null) return null;
            Assert.assertNotNull(ids);
            Map<Integer, String> mapTeamNames = loadTeamNames(ids);

            // One match per pair of slots, with a bye added for an odd count; for example, 5 teams
            // give 3 matches.
            res = new MatchInfo[(hasEvenTeams() ? getTeamCount() : getTeamCount() + 1) / 2];
            // The schedule depends only on the team count and the number of legs, so one copy is
            // reused for every group.
            if (pairings == null) {
                int teamCount = getTeamCount();
                if (teamCount < 3)
                    throw new IllegalArgumentException("Wrong number of teams: " + teamCount);
                boolean evenTeams = teamCount % 2 == 0;
                // an odd team count gets an extra slot (-1) for the team that pauses in the round
                if (!evenTeams)
                    teamCount++;
                int roundCount = teamCount - 1;
                int matchesPerRound = teamCount / 2;
                // Rows are rounds, and the second-leg rounds follow all first-leg rounds.
                Pairing[][] newPairings = new Pairing[(twoLegged ? 2 : 1) * roundCount][matchesPerRound];
                int[] slots = new int[teamCount];
                for (int s = 0; s < slots.length; s++)
                    slots[s] = s;
                if (!evenTeams)
                    slots[slots.length - 1] = -1;
                for (int m = 0; m < matchesPerRound; m++) {
                    newPairings[0][m] = new Pairing();
                    newPairings[0][m].home = slots[m];
                    // Pairs slot m with its mirror slot; with 4 teams, round 1 is 0-3 and 1-2.
                    newPairings[0][m].away = slots[roundCount - m];
                }
                // round robin: slot 0 stays fixed, the other slots rotate by one position each round
                for (int r = 1; r < roundCount; r++) {
                    // Example with 4 slots: [0,1,2,3] becomes [0,3,1,2] (0-2, 3-1), then [0,2,3,1]
                    // (0-1, 2-3), so each pair meets exactly once.
                    int last = slots[slots.length - 1];
                    for (int s = slots.length - 1; s > 1; s--)
                        slots[s] = slots[s - 1];
                    slots[1] = last;
                    for (int m = 0; m < matchesPerRound; m++) {
                        newPairings[r][m] = new Pairing();
                        newPairings[r][m].home = slots[m];
                        newPairings[r][m].away = slots[roundCount - m];
                    }
                }
                // return games: the same pairings with home and away swapped
                if (twoLegged) {
                    for (int r = 0; r < roundCount; r++) {
                        for (int m = 0; m < matchesPerRound; m++) {
                            newPairings[roundCount + r][m] = new Pairing();
                            // Round roundCount+r mirrors round r, so round 4 of a 4-team
                            // two-legged group is round 1 with home and away reversed.
                            newPairings[roundCount + r][m].home = newPairings[r][m].away;
                            newPairings[roundCount + r][m].away = newPairings[r][m].home;
                        }
                    }
                }
                pairings = newPairings;
            }

            for (int i = 0; i < res.length; i++) {
                // roundNo is 1-based and selects the schedule row.
                int homeTeamId = pairings[roundNo - 1][i].home;
                int awayTeamId = pairings[roundNo - 1][i].away;

                // Map to the keywords
                int awayTeamKw = awayTeamId != -1 ? ids[awayTeamId] : ids[homeTeamId];
                // In a bye pairing both ids fall back to the real team, so the -1 slot is never
                // used as an index into ids.
                int homeTeamKw = homeTeamId != -1 ? ids[homeTeamId] : ids[awayTeamId];

                // The bye side is shown as "---" but keeps the playing team's id.
                if (awayTeamId == -1)
                    res[i] = new MatchInfo(-1, mapTeamNames.get(homeTeamKw), homeTeamKw, "---", awayTeamKw, stageNumber, roundNo, groupNo, 0);
                else if (homeTeamId == -1)
                    res[i] = new MatchInfo(-1, "---", homeTeamKw, mapTeamNames.get(awayTeamKw), awayTeamKw, stageNumber, roundNo, groupNo, 0);
                else
                    res[i] = new MatchInfo(-1, mapTeamNames.get(homeTeamKw), homeTeamKw, mapTeamNames.get(awayTeamKw), awayTeamKw, stageNumber, roundNo, groupNo, 0);
            }
            // Stored so that later calls for this round and group take the database path above.
            LpmDatabase.getInstance().insertMatchInfos(res);
        }
        return res;
    }

    /**
     * Gets a collection of the matches for a round in this stage.
     *
     * @param roundNo the round number, 1-based
     * @return a collection of games
     */
    @Override
    public final MatchInfo[] getMatchesForRound(int roundNo) {
        // game count in one group times the number of groups:
        int res_count = (hasEvenTeams() ? getTeamCount() : getTeamCount() + 1) / 2 * groupCount;
        // Groups are laid out one after another: with 2 matches per group, group 2 fills indices 2
        // and 3.
        MatchInfo[] res = new MatchInfo[res_count];
        for (int g = 0; g < groupCount; g++) {
            for (int i = 0; i < res_count / groupCount; i++) {
                // getMatches generates and stores the group's matches if they are missing.
                MatchInfo[] gameGroup = getMatches(g + 1, roundNo);
                // validate gamegroup
                if (gameGroup == null || gameGroup.length != res_count / groupCount)
                    return null;
                // g * res_count is divided by groupCount as a whole. That equals g times the
                // per-group count, because res_count is a multiple of groupCount.
                res[g * res_count / groupCount + i] = gameGroup[i];
            }
        }
        return res;
    }

    /**
     * A scheduled match given as slot numbers into a group's team ids; -1 marks the bye side.
     */
    public static final class Pairing {
        public int home;
        public int away;
    };
    /**
     * Built lazily by getMatches and indexed [round-1][match]; null until the first generation.
     */
    private Pairing[][] pairings;

    @Override
    public final void onGameChanged(int roundNo) {
        for(int g = 0; g < groupCount; g++) {
            // Recalculates every group from the given round, generating that round's matches first
            // if they are not stored yet.
            LpmDatabase.getInstance().recalcGroupStandings(stageNumber, g + 1, getMatches(g + 1, roundNo));
        }
    }

    @Override
    public final void onGameEnded(int gameNumber) {
        super.onGameEnded(gameNumber);
    }
}
