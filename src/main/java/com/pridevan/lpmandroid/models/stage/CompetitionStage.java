package com.pridevan.lpmandroid.models.stage;

import android.database.Cursor;

import com.google.common.reflect.TypeToken;
import com.google.gson.Gson;
import com.pridevan.lpmandroid.engine.GameEngine;
import com.pridevan.lpmandroid.loaders.LpmDatabase;
import com.pridevan.lpmandroid.models.Competition;
import com.pridevan.lpmandroid.models.MatchInfo;
import com.pridevan.lpmandroid.models.finisher.Finisher;
import com.pridevan.lpmandroid.models.selector.Selector;
import com.pridevan.lpmandroid.models.selector.SelectorByCountries;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Competition stage.
 * <p>
 * This is the basic class that can be inherited from to create a
 * custom kind of competition stage (e.g. round-robin, cup etc.)
 */
public abstract class CompetitionStage {
    public String name;
    /**
     * Competition team selectors.
     */
    public ArrayList<Selector> groups = new ArrayList<>();
    public ArrayList<Finisher> events = new ArrayList<>();
    public Competition competition;
    public boolean twoLegged;
    public int stageNumber;
    public int lastIndexInCalendar = -1;

    protected int teamCount;
    /**
     * Map of the selected teams taking part in this stage of the competition.
     * The keys are the round numbers.
     */
    protected Map<Integer, int[]> selectedTeamIds;

    private boolean shuffleTeams;

    public CompetitionStage(Competition competition, int stageNumber, String name, int teamCount, boolean twoLegged, boolean shuffleTeams) {
        this.name = name;
        this.competition = competition;
        this.teamCount = teamCount;
        this.twoLegged = twoLegged;
        this.stageNumber = stageNumber;
        this.shuffleTeams = shuffleTeams;
    }

    /**
     * Drops only the in-memory selection. A copy already saved under the stage's key is reloaded
     * by the next getSelectedTeamIds call.
     */
    public final void clearSelectedTeams() {
        selectedTeamIds = null;
    }

    /**
     * Loads the team names as a map - the key is the team id and the value is the team name.
     */
    static Map<Integer, String> loadTeamNames(int[] selectedTeamIds) {
        Map<Integer, String> teamNames = new HashMap<>();
        // The first row is read before any moveToNext call, so this relies on the returned cursor
        // already being positioned on a row.
        Cursor c = LpmDatabase.getInstance().getTeamsByIds(selectedTeamIds);
        do {
            teamNames.put(c.getInt(c.getColumnIndex("_id")), c.getString(c.getColumnIndex("name")));
        } while (c.moveToNext());

        c.close();

        return teamNames;
    }

    /**
     * Shuffles the given collection of the team IDs.
     */
    private static void shuffle(int[] teamIds) {
        if (teamIds.length < 2) {
            return;
        }

        // With exactly two teams, the order is swapped with probability one half.
        if (teamIds.length == 2) {
            double direction = Math.random();

            if (direction < .5) {
                int temp = teamIds[0];
                teamIds[0] = teamIds[1];
                teamIds[1] = temp;
            }

            return;
        }

        // Performs length/2 swaps of two distinct random positions. For example, 7 ids get 3
        // swaps.
        int count = (int) (teamIds.length / 2d);
        int maxIndex = teamIds.length;

        for (int n = 0; n < count; n++) {
            int i = (int) (Math.random() * maxIndex);

            int j;

            for (; ; ) {
                j = (int) (Math.random() * maxIndex);
                if (i != j) {
                    break;
                }
            }

            int tempValue = teamIds[i];
            teamIds[i] = teamIds[j];
            teamIds[j] = tempValue;
        }
    }

    public final int getTeamCount() {
        return teamCount;
    }

    /**
     * Get total number of game in this competition stage.
     */
    protected abstract int getGameCount();

    /**
     * Called when the game in the journey has been changed to the specified one.
     *
     * @param gameNumber New game number.
     */
    public abstract void onGameChanged(int gameNumber);

    /**
     * Obtains the displayable title for the specified game.
     * <p>
     * e.g. for the Round 2 in the 1/16 Final stage of a competition this method could return "1/16 Final, Round 2"
     */
    public abstract String getGameTitle(int gameNumber);

    /**
     * Tries to select teams that will be taking part in this stage.
     */
    public abstract boolean trySelectTeams();

    /**
     * Gets matches for the specified game, at round 1.
     */
    public abstract MatchInfo[] getMatchesForRound(int gameNumber);

    /**
     * Gets matches for the specified round and game.
     */
    public abstract MatchInfo[] getMatches(int roundNumber, int gameNumber);

    /**
     * Gets selected team identifiers for the specified round of the competition.
     *
     * @param round The round number of the specified stage.
     * @return Selected team IDs for the specified round, or null when there are no teams for that round (yet).
     */
    public final int[] getSelectedTeamIds(int round) {
        if (selectedTeamIds != null) {
            return selectedTeamIds.get(round);
        }

        // The key depends only on the stage number. For stage 3 it is
        // "selected_team_ids_comp_stage_3".
        String key = String.format("selected_team_ids_comp_stage_%d", stageNumber);
        String selectedTeamIdsJson = LpmDatabase.getInstance().getMiscString(key, false);

        if (selectedTeamIdsJson != null) {
            Type type = new TypeToken<Map<Integer, int[]>>() {
            }.getType();
            selectedTeamIds = new Gson().fromJson(selectedTeamIdsJson, type);
        }

        // Teams are loaded from the database when possible, so a selection is only made once per
        // stage and stays the same across calls.
        if (selectedTeamIds != null) {
            return selectedTeamIds.get(round);
        }

        boolean selectorsAreReady = true;

        for (Selector selector : groups) {
            selectorsAreReady = selectorsAreReady && selector.isReady();
        }

        // Selection is not attempted until every selector is ready. Null tells the caller to try
        // again later.
        if (!selectorsAreReady) {
            return null;
        }

        // returns null when a team has not been found.
        SelectorByCountries.clearSelectedTeamIds();

        // On failure, teams already marked by SelectorByCountries have their already_selected flag
        // reset to 0. They then stay available for the next attempt.
        if (!trySelectTeams()) {
            if (!SelectorByCountries.getSelectedTeamIds().isEmpty()) {
                for (int teamId : SelectorByCountries.getSelectedTeamIds()) {
                    LpmDatabase.getInstance().setFieldInt(teamId, "teams", "already_selected", 0);
                }

                SelectorByCountries.clearSelectedTeamIds();
            }

            return null;
        }

        // The successful selection is saved so later calls and reloads use the same teams.
        LpmDatabase.getInstance().putObject(selectedTeamIds, key);

        return selectedTeamIds.get(round);
    }

    /**
     * Tries to select teams for the stage.
     * <p>
     * The results can be obtained via getSelectedTeamIds method.
     *
     * @param roundCount       Either specifies the number of rounds to select the teams for or
     *                         the number of the returned round team collections. It depends on the value of
     *                         the saveSelectedTeamsInRounds parameter (look below).
     * @param saveSelectedTeamsInRounds Whether the teams are selected separately for each round.
     * @return true if all of the teams required for the stage have been found. Otherwise false.
     */
    public final boolean selectTeams(int roundCount, boolean saveSelectedTeamsInRounds) {
        // In per-round mode, each selector is asked for each round, and every round must yield
        // exactly teamCount ids. Otherwise the ids for round 1 are requested once, and roundCount
        // * teamCount ids are split in order. For example, roundCount 2 and teamCount 4 need 8
        // ids: round 1 gets ids 0-3 and round 2 gets ids 4-7. Any count mismatch clears the
        // selection and returns false.
        selectedTeamIds = new HashMap<>();

        if (saveSelectedTeamsInRounds) {
            for (int r = 1; r <= roundCount; r++) {
                List<Integer> selectedTeamIdsList = new ArrayList<>();

                for (Selector group : groups) {
                    List<Integer> selectedGroupTeamIds = group.selectTeams(r);

                    if (selectedGroupTeamIds != null) {
                        selectedTeamIdsList.addAll(selectedGroupTeamIds);
                    }
                }

                // An exact match is required, so too many ids fails just as too few does.
                boolean allTeamsFound = selectedTeamIdsList.size() == teamCount;

                if (!allTeamsFound) {
                    selectedTeamIds = null;
                    return false;
                }

                int[] selectedTeamIdsArray = new int[selectedTeamIdsList.size()];

                int i = 0;
                for (int t : selectedTeamIdsList) {
                    selectedTeamIdsArray[i] = t;

                    i++;
                }

                if (shuffleTeams) {
                    shuffle(selectedTeamIdsArray);
                }

                selectedTeamIds.put(r, selectedTeamIdsArray);
            }
        } else {
            List<Integer> selectedTeamIdsList = new ArrayList<>();

            for (Selector group : groups) {
                List<Integer> selectedGroupTeamIds = group.selectTeams(1);
                if (selectedGroupTeamIds != null) {
                    selectedTeamIdsList.addAll(selectedGroupTeamIds);
                }
            }

            boolean allTeamsFound = selectedTeamIdsList.size() == roundCount * teamCount;

            if (!allTeamsFound) {
                selectedTeamIds = null;
                return false;
            }

            int[] selectedTeamIdsArray = new int[selectedTeamIdsList.size()];

            int i = 0;
            for (int t : selectedTeamIdsList) {
                selectedTeamIdsArray[i] = t;

                i++;
            }

            // Shuffling happens before the split, so teams can move between rounds, not just
            // within one.
            if (shuffleTeams) {
                shuffle(selectedTeamIdsArray);
            }

            for (int r = 0; r < roundCount; r++) {
                int[] teamIdsForRound = new int[teamCount];

                for (int t = 0; t < teamCount; t++) {
                    int tmp = (teamCount * r) + t;
                    teamIdsForRound[t] = selectedTeamIdsArray[tmp];
                }

                selectedTeamIds.put(r + 1, teamIdsForRound);
            }
        }

        // Check for duplicates in the selected team IDs and replace with a random team when a duplicate is found.
        Set<Integer> navigatedIds = new HashSet<>();

        // Seen ids are tracked across all rounds. A team repeated in a later round is therefore
        // replaced as well, and the first occurrence is kept.
        for (Map.Entry<Integer, int[]> roundData : selectedTeamIds.entrySet()) {
            int[] teamIds = roundData.getValue();

            for (int i = 0; i < teamIds.length; i++) {
                if (!navigatedIds.contains(teamIds[i])) {
                    navigatedIds.add(teamIds[i]);
                } else {
                    Set<Integer> excludedIds = new HashSet<>();
                    for (int[] roundTeamIds : selectedTeamIds.values()) {
                        for (int id : roundTeamIds) {
                            excludedIds.add(id);
                        }
                    }
                    int[] excludedIdsArray = new int[excludedIds.size()];
                    int k = 0;
                    for (int id : excludedIds) {
                        excludedIdsArray[k++] = id;
                    }
                    teamIds[i] = LpmDatabase.getInstance().getRandomTeamIdExcluding(excludedIdsArray);
                    navigatedIds.add(teamIds[i]);
                }
            }
        }

        return true;
    }

    /**
     * Called when the game ends.
     *
     * @param gameNumber The number of game that the event has happened.
     */
    public void onGameEnded(int gameNumber) {
        // Deferred finishers run only after the stage's last game, and games are refreshed only
        // then.
        if (gameNumber == getGameCount()) {
            for (Finisher finisher : events) {
                if (finisher.deferred) {
                    finisher.apply();
                }
            }

            GameEngine.getInstance().refreshGames();
        }
    }

    public final boolean hasHappened() {
        // -1 means the calendar position was never assigned, so calling this before then throws.
        if (lastIndexInCalendar == -1) {
            throw new IllegalArgumentException("Unable to determine if the event is isAlreadyHappened because the lastIndexInCalendar not set.");
        }

        // The check is strictly greater than, so the stage still counts as not happened while the
        // calendar is on its last event.
        return GameEngine.getInstance().getCalendar().getCurrentGameEventIndex() > lastIndexInCalendar;
    }

    @Override
    public String toString() {
        return name;
    }
}
