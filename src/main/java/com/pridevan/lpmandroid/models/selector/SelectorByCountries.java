/*
 * Picks random teams per country, using countsByCountry, which Selector.fromJson fills with the
 * required count for each country id. selectTeams queries each country that has a nonzero count,
 * fails if the database returns a different number, and concatenates the results. In exclusive
 * mode the picked ids are also appended to a static list shared by all instances, which lasts
 * until clearSelectedTeamIds is called.
 */
package com.pridevan.lpmandroid.models.selector;

import com.pridevan.lpmandroid.engine.GameEngine;
import com.pridevan.lpmandroid.loaders.LpmDatabase;
import com.pridevan.lpmandroid.models.stage.CompetitionStage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** For each given country Id, it will return a specified number of teams. */
public final class SelectorByCountries extends Selector {
    Map<Integer, Integer> countsByCountry = new HashMap<>();
    private boolean exclusiveMode;

    /**
     * Static, so picks from every exclusive-mode instance accumulate here; getSelectedTeamIds
     * hands out this same list, not a copy.
     */
    private static List<Integer> selectedTeamIds = new ArrayList<>();
    public static List<Integer> getSelectedTeamIds() {
        return selectedTeamIds;
    }

    public static void clearSelectedTeamIds() {
        selectedTeamIds.clear();
    }

    public SelectorByCountries(CompetitionStage stage, int teamsCount, int id, boolean isExclusiveMode) {
        super(stage, teamsCount, id);
        this.exclusiveMode = isExclusiveMode;
    }

    @Override
    public boolean isImmediate() {
        return true;
    }

    @Override
    public List<Integer> selectTeams(int count) {
        // The count argument is not used, and the total is the sum of the map values. For example,
        // {5: 2, 7: 3} yields five ids, in HashMap iteration order rather than JSON order.
        List<Integer> retrievedTeamIds = new ArrayList<>();

        for (Map.Entry<Integer, Integer> kvp : countsByCountry.entrySet()) {
            int countryId = kvp.getKey();
            int teamsCount = kvp.getValue();

            // non instances --- no need for a random team from a given country
            if (teamsCount == 0) {
                continue;
            }

            // fetch the given number of the teams from this country and add them to our greater list
            List<Integer> teamIds = LpmDatabase.getInstance().getRandomTeamIds(countryId, teamsCount, exclusiveMode);

            // A null result or a wrong count aborts the whole selection, even when earlier
            // countries already succeeded.
            if (teamIds == null || teamIds.size() != teamsCount) {
                throw new IllegalArgumentException(String.format("Problem with the selector: %s. Wrong number of selected teams for the countryId: %d, required: %d, retrieved: %s. Competition stage: '%s'. Current short hash: '%s'",
                        toString(), countryId, teamsCount, teamIds == null ? "null" : teamIds.size(), stage.name, GameEngine.getInstance().getShortHash()));
            }

            retrievedTeamIds.addAll(teamIds);
        }

        if (exclusiveMode) {
            selectedTeamIds.addAll(retrievedTeamIds);
        }

        return retrievedTeamIds;
    }

    @Override
    public String toString() {
        return String.format("SelectorByCountries (%1$d): %2$d entries",
                id, countsByCountry.size());
    }
}
