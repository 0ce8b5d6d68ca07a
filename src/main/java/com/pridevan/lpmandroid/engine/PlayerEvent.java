/*
 * A mutable record of one match event: its kind, the player involved, and whether that player
 * plays for the home team.
 */
package com.pridevan.lpmandroid.engine;

public final class PlayerEvent {
    public PlayerEvent(final MatchEventKinds kind, final int playerId, final boolean isHomeTeam) {
        this.kind = kind;
        this.playerId = playerId;
        this.isHomeTeam = isHomeTeam;
    }
    public MatchEventKinds kind;
    public int playerId;
    public boolean isHomeTeam;
}
