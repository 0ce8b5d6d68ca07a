/*
 * Holds one player's attributes and running statistics for a match. reset reloads every skill and
 * counter and clears three in-match flags. Match code reads skills through the getters and bumps
 * counters through the increase methods, while the yellow card, replacement, penalty and removal
 * flags track events during play. Shared static comparator instances sort arrays of these players
 * by shot, pass, fair play, resilience, or player kind then shot. findSelectedPlayer looks a
 * player up by id in such an array.
 */
package com.pridevan.lpmandroid.models;

import java.io.Serializable;
import java.util.Comparator;

public class SelectedTeamPlayerMatch implements Serializable {
    private String playerName;
    private boolean mIsRemovedFromSquad;

    /**
     * The comparators hold no state, so one shared instance per ordering is enough.
     * COMPARATOR_SHOT and COMPARATOR_PASS sort ascending even though their names lack the Asc
     * suffix.
     */
    public static final ComparatorShotDesc COMPARATOR_SHOT_DESC = new ComparatorShotDesc();
    public static final ComparatorShotAsc COMPARATOR_SHOT = new ComparatorShotAsc();
    public static final ComparatorKindDescShotDesc COMPARATOR_KIND_DESC_SHOT_DESC = new ComparatorKindDescShotDesc();
    public static final ComparatorPassAsc COMPARATOR_PASS = new ComparatorPassAsc();
    public static final ComparatorFairPlayAsc COMPARATOR_FAIR_PLAY = new ComparatorFairPlayAsc();
    public static final ComparatorResilienceAsc COMPARATOR_RESILIENCE = new ComparatorResilienceAsc();

    public String getPlayerName() {
        return playerName;
    }

    public void setPlayerName(String playerName) {
        this.playerName = playerName;
    }

    /**
     * These fields are package-private, so classes in this package can read and write them
     * directly, bypassing the setters.
     */
    int playerId;
    boolean yellowCard;
    boolean shootPenalty;
    boolean alreadyReplaced;
    int pauseAfterMatch;

    public int getPauseAfterMatch() {
        return pauseAfterMatch;
    }

    public void setPauseAfterMatch(int pauseAfterMatch) {
        this.pauseAfterMatch = pauseAfterMatch;
    }

    int speed, pass, shot, dribble, reception, form, playerKind, fairPlay, resilience, goalsScored, yellowCardsCount, goalsAssisted, goalsLost;
    /**
     * Overwrites the id, every skill value and every counter, and clears yellowCard,
     * alreadyReplaced and shootPenalty. It leaves playerName, pauseAfterMatch and the
     * removed-from-squad flag untouched, so earlier values of those carry over.
     */
    public void reset(int playerId, int speed, int pass, int shot, int dribble, int reception, int form, int playerKind, int fairPlay, int resilience, int goalsScored, int yellowCardsCount, int goalsAssisted, int goalsLost) {
        this.playerId = playerId;
        yellowCard = false;
        alreadyReplaced = false;
        shootPenalty = false;
        this.speed = speed;
        this.pass = pass;
        this.shot = shot;
        this.dribble = dribble;
        this.reception = reception;
        this.form = form;
        this.playerKind = playerKind;
        this.fairPlay = fairPlay;
        this.resilience = resilience;
        this.goalsScored = goalsScored;
        this.yellowCardsCount = yellowCardsCount;
        this.goalsAssisted = goalsAssisted;
        this.goalsLost = goalsLost;
    }

    public int getGoalsLost() {
        return goalsLost;
    }

    public boolean hasYellowCard() {
        return yellowCard;
    }
    public void setYellowCard(boolean yellowCard) {
        this.yellowCard = yellowCard;
    }
    public boolean isAlreadyReplaced() {
        return alreadyReplaced;
    }

    public void setAlreadyReplaced(boolean alreadyReplaced) {
        this.alreadyReplaced = alreadyReplaced;
    }

    public int getYellowCardsCount() {
        return yellowCardsCount;
    }
    /**
     * Increments the count loaded by reset, so the total is the value passed there plus any cards
     * added since.
     */
    public void increaseYellowCardsCount() {
         this.yellowCardsCount++;
    }
    public int getGoalsScored() {
        return goalsScored;
    }
    public void setGoalsScored(int goalsScored) {
        this.goalsScored = goalsScored;
    }
    public int getGoalsAssisted() {
        return goalsAssisted;
    }
    public boolean isShootPenalty() {
        return shootPenalty;
    }
    public void setShootPenalty(boolean shootPenalty) {
        this.shootPenalty = shootPenalty;
    }
    public int getResilience() {
        return resilience;
    }
    public int getPlayerId() {
        return playerId;
    }
    public int getSpeed() {
        return speed;
    }
    public int getPass() {
        return pass;
    }
    public int getShot() {
        return shot;
    }
    public int getDribble() {
        return dribble;
    }
    public int getReception() {
        return reception;
    }
    public int getForm() {
        return form;
    }
    public int getPlayerKind() {
        return playerKind;
    }
    public int getFairPlay() {
        return fairPlay;
    }
    /**
     * This is one-way: nothing in this class clears the removed flag, not even reset.
     */
    public void removeFromSquad() {
        this.mIsRemovedFromSquad = true;
    }
    public boolean isRemovedFromSquad() {
        return mIsRemovedFromSquad;
    }
    public void increaseGoalsScored() {
        this.goalsScored++;
    }
    public void increaseGoalsAssisted() {
        this.goalsAssisted++;
    }
    public void increaseGoalsLost() {
        this.goalsLost++;
    }
    @Override
    public String toString() {
        // Falls back to the numeric id when no name has been set.
        return playerName == null ? String.valueOf(playerId) : playerName;
    }

    /**
     * Linear scan that returns the first player with a matching id, or null when none matches or
     * the array is empty. A null element in the array throws NullPointerException.
     */
    public static SelectedTeamPlayerMatch findSelectedPlayer(SelectedTeamPlayerMatch[] team, int playerId) {
        for(SelectedTeamPlayerMatch player : team) {
            if(player.getPlayerId() == playerId) {
                return player;
            }
        }
        return null;
    }

    /**
     * Highest shot first: comparing 60 with 80 returns 1, so the player with 80 comes ahead.
     */
    public static class ComparatorShotDesc implements Comparator<SelectedTeamPlayerMatch> {
        @Override
        public int compare(SelectedTeamPlayerMatch o1, SelectedTeamPlayerMatch o2) {
            return o1.getShot() < o2.getShot() ? 1 : o1.getShot() == o2.getShot() ? 0 : -1;
        }
    }
    public static class ComparatorShotAsc implements Comparator<SelectedTeamPlayerMatch> {
        @Override
        public int compare(SelectedTeamPlayerMatch o1, SelectedTeamPlayerMatch o2) {
            return o1.getShot() < o2.getShot() ? -1 : o1.getShot() == o2.getShot() ? 0 : 1;
        }
    }

    /**
     * Sorts ascending by pass using comparisons instead of subtraction, so extreme int values
     * cannot overflow the result.
     */
    public static class ComparatorPassAsc implements Comparator<SelectedTeamPlayerMatch> {
        @Override
        public int compare(SelectedTeamPlayerMatch o1, SelectedTeamPlayerMatch o2) {
            return o1.getPass() < o2.getPass() ? -1 : o1.getPass() == o2.getPass() ? 0 : 1;
        }
    }

    /**
     * Sorts by player kind descending, then by shot descending within equal kinds. Kinds 3 and 1
     * put kind 3 first whatever the shots are, while two kind-2 players with shots 80 and 60 put
     * the 80 first.
     */
    public static class ComparatorKindDescShotDesc implements Comparator<SelectedTeamPlayerMatch> {
        @Override
        public int compare(SelectedTeamPlayerMatch o1, SelectedTeamPlayerMatch o2) {
            if(o1.getPlayerKind() < o2.getPlayerKind()) {
                return 1;
            } else if (o1.getPlayerKind() == o2.getPlayerKind()) {
                return o1.getShot() < o2.getShot() ? 1 : o1.getShot() == o2.getShot() ? 0 : -1;
            } else {
                return -1;
            }
        }
    }

    /**
     * Lowest fair-play value first; equal values compare as 0.
     */
    public static class ComparatorFairPlayAsc implements Comparator<SelectedTeamPlayerMatch> {
        @Override
        public int compare(SelectedTeamPlayerMatch o1, SelectedTeamPlayerMatch o2) {
            return o1.getFairPlay() < o2.getFairPlay() ? -1 : o1.getFairPlay() == o2.getFairPlay() ? 0 : 1;
        }
    }
    /**
     * Lowest resilience first, using the same comparison pattern as the other ascending
     * comparators.
     */
    public static class ComparatorResilienceAsc implements Comparator<SelectedTeamPlayerMatch> {
        @Override
        public int compare(SelectedTeamPlayerMatch o1, SelectedTeamPlayerMatch o2) {
            return o1.getResilience() < o2.getResilience() ? -1 : o1.getResilience() == o2.getResilience() ? 0 : 1;
        }
    }
}
