/*
 * Models one month of a season calendar and the game events scheduled in it, in the order they
 * were added. Each Event is bound to its month and to a CompetitionStage plus a game number, and
 * passes match lookups, titles and game-end or stats updates to that stage. The month's order
 * within the season indexes a static table and also drives the year factor and the count of months
 * left.
 */
package com.pridevan.lpmandroid.models;

import com.pridevan.lpmandroid.models.stage.CompetitionStage;
import com.pridevan.lpmandroid.models.stage.GroupStage;

import java.util.ArrayList;

public class CalendarMonth {
    private String name;
    private int id;
    private int order; // month order in current season
    private ArrayList<Event> events = new ArrayList<>();

    public CalendarMonth(String name, int order, int id) {
        this.name = name;
        this.order = order;
        this.id = id;
    }

    /**
     * Indexed directly by order, so order must lie between 0 and 12; any other value throws
     * ArrayIndexOutOfBoundsException.
     */
    private static final byte[] monthNumbersFromOrder = new byte[] {-1, 7, 8, 9, 10, 11, 12, 1, 2, 3, 4, 5, 6};
    private static byte getMonthNumberFromOrder(int order) {
        return monthNumbersFromOrder[order];
    }
    public byte getMonthNumber() { return getMonthNumberFromOrder(order); }
    public String getName() {
        return name;
    }

    public int getOrder() {
        return order;
    }

    public int getId() {
        return id;
    }

    public String getEventCountInfo(Event event) {
        // indexOf compares with equals, which Event does not override, so only the same instance
        // is found: the third of five events gives "3/5", and an event not in this month gives
        // "?".
        int eventOrder = events.indexOf(event);
        return eventOrder < 0 ? "?" : String.format("%1$d/%2$d", eventOrder + 1, events.size());
    }

    /**
     * Order 6 (month 12) gives 0. Order 7 (month 1) and later give 1.
     */
    public int getNextYearFactor() {
        return order <= 6 ? 0 : 1;
    }

    @Override
    public String toString() {
        return String.format("%1$s (id: %2$d), events: %3$d", name, id, events.size());
    }

    public void addEvent(Event event) {
        events.add(event);
    }

    public byte getCountToSeasonEnd() {
        // Uses the table length of 13: order 1 gives 11 and order 12 gives 0, the number of months
        // after this one.
        return (byte) (monthNumbersFromOrder.length - order - 1);
    }

    /**
     * Non-static inner class, so each Event is created through a CalendarMonth and reads that
     * month's name and id.
     */
    public class Event {
        private CompetitionStage competitionStage;
        private int gameNumber;
        public Event(int gameNumber, CompetitionStage competitionStage) {
            this.gameNumber = gameNumber;
            this.competitionStage = competitionStage;
        }

        public String getEventId() {
            // The leading empty string forces string concatenation, so stage 2, game 5 gives "25".
            return "" + competitionStage.stageNumber + gameNumber;
        }

        public int getGameNumber() {
            return gameNumber;
        }

        public CompetitionStage getCompetitionStage() {
            return competitionStage;
        }

        @Override
        public String toString() {
            return String.format("%1$s (%2$d), game no: %3$d | %4$s", CalendarMonth.this.name, CalendarMonth.this.id, gameNumber, getName());
        }

        public CalendarMonth getMonth() { return CalendarMonth.this; }
        public String getName() {
            return competitionStage.getGameTitle(gameNumber);
        }
        public MatchInfo[] getMatchInfosForGameNumber(int groupNumber) {
            return competitionStage.getMatches(groupNumber, gameNumber);
        }
        public MatchInfo[] getMatchInfosForAllGroups() {
            return competitionStage.getMatchesForRound(gameNumber);
        }
        public MatchInfo.DoubleMatch[][] getMatchInfosForCup() {
            // Keeps only the stages of this competition that have a match list for group 1, game
            // 1, so result indices follow this filtered list; group stages stay as null entries to
            // keep the positions aligned.
            ArrayList<CompetitionStage> stagesWithRound1 = new ArrayList<>();
            for (CompetitionStage stage : competitionStage.competition.getStages())
                if (stage.getMatches(1, 1) != null)
                    stagesWithRound1.add(stage);

            MatchInfo.DoubleMatch[][] result = new MatchInfo.DoubleMatch[stagesWithRound1.size()][];
            for (int i = 0; i<result.length; i++) {
                CompetitionStage stage = stagesWithRound1.get(i);
                if (stage instanceof GroupStage)
                    result[i] = null;
                else {
                    MatchInfo[] firstRound = stage.getMatches(1, 1);
                    // A second leg is taken from game 2 only for two-legged stages and is paired
                    // with the first leg at the same index.
                    MatchInfo[] secondRound = stage.twoLegged ? stage.getMatches(1, 2) : null;
                    result[i] = new MatchInfo.DoubleMatch[firstRound.length];
                    for (int j = 0; j < firstRound.length; j++)
                        result[i][j] = new MatchInfo.DoubleMatch(
                                firstRound[j] != null ? firstRound[j] : null,
                                secondRound != null ? secondRound[j] : null
                        );
                }
            }
            return result;
        }

        public void executeFinishers() {
            competitionStage.onGameEnded(gameNumber);
        }

        public void updateStats() {  competitionStage.onGameChanged(gameNumber);  }
    }
}
