/*
 * Describes one scheduled match: both teams by id and name, its stage, group and game number,
 * spectators and score, plus performed and cancelled flags. getResult turns these into display
 * text by checking cancellation first, then whether host equals visitor, then whether the match
 * was played. A stage id of -1 marks a friendly. The nested DoubleMatch pairs a match with an
 * optional return match.
 */
package com.pridevan.lpmandroid.models;

public class MatchInfo {
    private int teamHostId;
    private int teamVisitorId;
    private String teamHostName;
    private String teamVisitorName;
    private int group;
    private int competitionStageId;
    private int goalsScoredHost;
    private int goalsScoredVisitor;
    private int spectatorsCount;
    private int id;
    private int gameNumber;
    private boolean isPerformed;
    private boolean isCancelled;

    public boolean isCancelled() {
        return isCancelled;
    }

    /**
     * Cancelling resets both scores to 0, while clearing the flag leaves the scores as they are.
     */
    public void setIsCancelled(boolean isCancelled) {
        this.isCancelled = isCancelled;

        if(isCancelled) {
            setGoalsScoredHost(0);
            setGoalsScoredVisitor(0);
        }
    }

    /**
     * Scores start at 0 and both flags start false until their setters are called.
     */
    public MatchInfo(int id,
                     String home, int homeId, String visitor, int visitorId,
                     int competitionStageId, int gameNumber, int group, int spectatorsCount) {
        this.teamHostId = homeId;
        this.teamVisitorId = visitorId;
        this.id = id;
        this.teamHostName = home;
        this.teamVisitorName = visitor;
        this.competitionStageId = competitionStageId;
        this.gameNumber = gameNumber;
        this.group = group;
        this.spectatorsCount = spectatorsCount;
    }

    public boolean isFriendly() {
        return competitionStageId == -1;
    }

    /**
     * Only the visitor's display name changes; teamVisitorId keeps its value.
     */
    public void markVisitorAsFake() {
        this.teamVisitorName = "---";
    }

    public int getSpectatorsCount() {
        return spectatorsCount;
    }

    public void setSpectatorsCount(int spectatorsCount) {
        this.spectatorsCount = spectatorsCount;
    }

    public int getGroup() {
        return group;
    }

    public int getCompetitionStageId() {
        return competitionStageId;
    }

    public int getGameNumber() {
        return gameNumber;
    }

    public int getTeamHostId() {
        return teamHostId;
    }

    public int getTeamVisitorId() {
        return teamVisitorId;
    }

    public String getTeamHostName() {
        return teamHostName;
    }

    public String getTeamVisitorName() {
        return teamVisitorName;
    }

    public int getGoalsScoredHost() {
        return goalsScoredHost;
    }

    public void setGoalsScoredHost(int goalsScoredHost) {
        this.goalsScoredHost = goalsScoredHost;
    }

    public int getGoalsScoredVisitor() {
        return goalsScoredVisitor;
    }

    public void setGoalsScoredVisitor(int goalsScoredVisitor) {
        this.goalsScoredVisitor = goalsScoredVisitor;
    }

    public boolean isPerformed() {
        return isPerformed;
    }

    public void setPerformed(boolean performed) {
        isPerformed = performed;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    /**
     * The order of checks matters. A cancelled match shows "--" even if it was performed, and a
     * match whose host and visitor ids are equal shows "---" even before it is played. Otherwise a
     * played 2-1 match reads "2 : 1" and an unplayed one reads "? : ?".
     */
    public String getResult() {
        if(isCancelled()) {
            return "--";
        } else if (teamVisitorId == teamHostId) {
            return "---";
        } else if (isPerformed) {
            return String.valueOf(goalsScoredHost) + " : " + String.valueOf(goalsScoredVisitor);
        } else {
            return "? : ?";
        }
    }

    @Override
    public String toString() {
        // Prints team ids rather than names, for example "matchId: 5; teams: 3 vs 8; result: 2 :
        // 1".
        return String.format("matchId: %1$d; teams: %2$d vs %3$d; result: %4$s", getId(), getTeamHostId(), getTeamVisitorId(), getResult());
    }

    /**
     * Holds a match and its return match. The returning match may be null, and toString then
     * prints only the base match.
     */
    public static class DoubleMatch {
        public MatchInfo baseMatch;
        public MatchInfo returningMatch;
        public DoubleMatch(MatchInfo base, MatchInfo returning) {
            baseMatch = base;
            returningMatch = returning;
        }
        public MatchInfo getBaseMatch() {
            return baseMatch;
        }
        public MatchInfo getReturningMatch() {
            return returningMatch;
        }
        @Override
        public String toString() {
            return baseMatch.toString() + (returningMatch != null ? ("  |  " + returningMatch.toString()) : "");
        }
    }

}
