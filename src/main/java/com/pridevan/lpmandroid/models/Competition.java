/*
 * Represents a competition as a named, numbered sequence of stages kept in insertion order, with
 * checks on its timetable value and on the group selectors of its stages.
 */
package com.pridevan.lpmandroid.models;

import com.pridevan.lpmandroid.models.selector.Selector;
import com.pridevan.lpmandroid.models.stage.CompetitionStage;

import java.util.ArrayList;

public class Competition {
    private String name;
    private int id;
    private int leagueTimetable;
    private ArrayList<CompetitionStage> stages = new ArrayList<>();

    public Competition(String name, int id, int leagueTimetable) {
        this.name = name;
        this.id = id;
        this.leagueTimetable = leagueTimetable;
    }

    public int getLeagueTimetable() {
        return leagueTimetable;
    }

    /**
     * Returns the live list, so changes made by callers alter this competition's stages.
     */
    public ArrayList<CompetitionStage> getStages() {
        return stages;
    }

    public void addStage(CompetitionStage stage) {
        stages.add(stage);
    }

    public String getName() {
        return name;
    }

    public int getId() {
        return id;
    }

    public boolean isNational() {
        // Any positive timetable counts as national; zero or a negative value does not.
        return leagueTimetable > 0;
    }

    @Override
    public String toString() {
        return String.format("%1$s (%2$d)", name, id);
    }

    public boolean isInternational() {
        for (CompetitionStage stage : stages)
            for (Selector group : stage.groups)
                if (group.isImmediate()) return true;

        return false;
    }

    public CompetitionStage getNextStage(CompetitionStage stage) {
        // Matches by reference; the last stage or a stage not in the list gives null.
        for (int i = 0; i<stages.size(); i++)
            if (stages.get(i) == stage)
                return i+1 < stages.size() ? stages.get(i+1) : null;
        return null;
    }
}
