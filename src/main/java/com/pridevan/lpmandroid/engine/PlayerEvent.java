package com.pridevan.lpmandroid.engine;

public final class PlayerEvent {
    public PlayerEvent(final MatchEventKinds kind, final int minute, final boolean isHomeTeam) {
        this.kind = kind;
        this.minute = minute;
        this.isHomeTeam = isHomeTeam;
    }
    public MatchEventKinds kind;
    public int minute;
    public boolean isHomeTeam;
}
