/*
 * Base for rules applied to a competition stage. It keeps the stage, an identifying number printed
 * by subclass toString(), and a public deferred flag.
 */
package com.pridevan.lpmandroid.models.finisher;

import com.pridevan.lpmandroid.models.stage.CompetitionStage;

public abstract class Finisher {

    CompetitionStage stage;
    int number;
    public boolean deferred;

    public Finisher(CompetitionStage stage, int number, boolean deferred) {
        this.stage = stage;
        this.number = number;
        this.deferred = deferred;
    }

    /**
     * Performs the applying of the Finisher rule.
     */
    public abstract void apply();
}
