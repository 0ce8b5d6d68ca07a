package com.pridevan.lpmandroid.models.selector;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.pridevan.lpmandroid.models.stage.CompetitionStage;

import java.util.List;
import java.util.Map;

/**
 * Base for the rules that pick the team ids entering a competition stage; instances are built from
 * JSON by fromJson.
 */
public abstract class Selector {
    /** Total number of participating teams. */
    int teamsCount;
    int id;
    CompetitionStage stage;

    protected Selector(CompetitionStage stage, int teamsCount, int id) {
        this.stage = stage;
        this.teamsCount = teamsCount;
        this.id = id;
    }

    /**
     * Given the JsonObject, this method creates a corresponding Selector and adds it to the list.
     *
     * @param pendingCompetitionStageSelectors a map of pending Selectors to their target competition stage ids
     * @param jsonSelector                     JsonObject
     * @return a built Selector
     */
    public static Selector fromJson(final Map<Selector, Integer> pendingCompetitionStageSelectors, CompetitionStage stage, JsonObject jsonSelector) {
        // Every kind needs Id, TeamsCount and Kind; Gson returns null for a missing member, so
        // getAsInt then throws NullPointerException.
        final int id = jsonSelector.get("Id").getAsInt();
        final int teamsCount = jsonSelector.get("TeamsCount").getAsInt();

        final int kind = jsonSelector.get("Kind").getAsInt();
        int targetCompetitionStageId;

        Selector selector;
        // Kind codes: 1 by countries, 2 cup results, 3 group position, 4 country league, 5 country
        // league group, 7 keyword. Any other value, 6 included, throws.
        switch (kind) {
            case 1:
                final boolean isExclusiveMode = jsonSelector.get("IsExclusiveMode").getAsBoolean();

                SelectorByCountries selectorByCountries = new SelectorByCountries(stage, teamsCount, id, isExclusiveMode);
                final JsonObject countriesAndNumber = jsonSelector.get("CountriesAndNumbersIds").getAsJsonObject();
                for (Map.Entry<String, JsonElement> kvp : countriesAndNumber.entrySet()) {
                    // Keys are country ids written as strings and values are team counts, e.g.
                    // {"12": 3} asks for 3 teams from country 12. A non-numeric key throws
                    // NumberFormatException.
                    final int countryId = Integer.parseInt(kvp.getKey());

                    final int countForCountry = kvp.getValue().getAsInt();

                    selectorByCountries.countsByCountry.put(countryId, countForCountry);
                }
                selector = selectorByCountries;

                break;
            case 2:
                final boolean includeWinners = jsonSelector.get("IncludeWinners").getAsBoolean();
                final boolean includeLosers = jsonSelector.get("IncludeLosers").getAsBoolean();

                // Kinds 2 and 3 leave targetStage unset here. The pending map must be resolved
                // before isReady or selectTeams is called, since both read targetStage.
                targetCompetitionStageId = jsonSelector.get("TargetCompetitionStageId").getAsInt();
                selector = new SelectorCompetitionStageCup(stage, teamsCount, id, includeWinners, includeLosers);

                // save the pair and wait for the end of the parsing to link the object to a given competition stage
                pendingCompetitionStageSelectors.put(selector, targetCompetitionStageId);

                break;
            case 3:
                final int targetStageGroupPosition = jsonSelector.get("Position").getAsInt();
                targetCompetitionStageId = jsonSelector.get("TargetCompetitionStageId").getAsInt();
                selector = new SelectorCompetitionStageGroupPosition(stage, teamsCount, id, targetStageGroupPosition);

                // save the pair and wait for the end of the parsing to link the object to a given competition stage
                pendingCompetitionStageSelectors.put(selector, targetCompetitionStageId);

                break;
            case 4:
                final int league = jsonSelector.get("League").getAsInt();
                final int countryId = jsonSelector.get("CountryId").getAsInt();
                selector = new SelectorCountryLeague(stage, teamsCount, id, league, countryId);

                break;
            case 5:
                final int league2 = jsonSelector.get("League").getAsInt();
                final int groupsCount = jsonSelector.get("GroupsCount").getAsInt();
                final int countryId2 = jsonSelector.get("CountryId").getAsInt();
                selector = new SelectorGroupCountryLeagueGroup(stage, teamsCount, id, league2, groupsCount, countryId2);
                break;
            case 7:
                String keyword = jsonSelector.get("Keyword").getAsString();
                selector = new SelectorTeamByKeyword(stage, teamsCount, id, keyword);
                break;
            default:
                throw new IllegalArgumentException("Unknown selector's kind: " + kind);
        }

        // add it to the list
        stage.groups.add(selector);

        return selector;
    }

    /** Selects the team ids for this selector. */
    public abstract List<Integer> selectTeams(int count);

    /**
     * Ready at once by default; selectors that depend on another stage or a stored value override
     * this.
     */
    public boolean isReady() {
        return true;
    }

    /** Returns true if the selector can process the teams immediately. */
    public abstract boolean isImmediate();
}
