/*
 * Immutable value holding an injury's id, its name and the number of games it keeps a player out;
 * all three come from the constructor.
 */
package com.pridevan.lpmandroid.models;

public class Injury {
    private String name;
    private int gamesPauseCount;
    private int id;

    public Injury(int id, String name, int gamesPauseCount) {
        this.name = name;
        this.gamesPauseCount = gamesPauseCount;
        this.id = id;
    }
    public String getName() {
        return name;
    }
    public int getGamesPauseCount() {
        return gamesPauseCount;
    }
    public int getId() { return id; }
}
