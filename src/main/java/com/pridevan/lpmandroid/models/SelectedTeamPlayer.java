/*
 * Serializable record of one player's team selection: the player id, shirt number, shirt index and
 * whether the player is main, reserve or not selected. Its natural ordering is by shirt number.
 */
package com.pridevan.lpmandroid.models;

import java.io.Serializable;

public class SelectedTeamPlayer implements Serializable, Comparable<SelectedTeamPlayer> {
    private Statuses status;

    public enum Statuses {
        NotSelected,

        SelectedTeamMain,

        SelectedTeamReserve;
    }

    private long playerId;
    private int number;
    private int shirtIndex;

    /**
     * Leaves status null and the numeric fields at 0 until the setters fill them.
     */
    public SelectedTeamPlayer() {

    }

    public SelectedTeamPlayer(long playerId, int number, int shirtIndex, Statuses status) {
        this.playerId = playerId;
        this.number = number;
        this.shirtIndex = shirtIndex;
        this.status = status;
    }

    public long getPlayerId() {
        return playerId;
    }

    public void setPlayerId(long playerId) {
        this.playerId = playerId;
    }

    public int getNumber() {
        return number;
    }

    public void setNumber(byte number) {
        this.number = number;
    }

    public int getShirtIndex() {
        return shirtIndex;
    }

    public void setShirtIndex(int shirtIndex) {
        this.shirtIndex = shirtIndex;
    }

    public Statuses getStatus() {
        return status;
    }

    public void setStatus(Statuses status) {
        this.status = status;
    }

    @Override
    public int compareTo(SelectedTeamPlayer other) {
        // Sorts ascending by number using comparisons rather than subtraction: number 7 against 10
        // gives -1, and equal numbers give 0. playerId is ignored, so two players sharing a number
        // compare as equal.
        return number < other.number ? -1 : number == other.number ? 0 : 1;
    }
}
