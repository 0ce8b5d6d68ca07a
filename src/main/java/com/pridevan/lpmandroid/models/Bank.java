/*
 * Holds a bank's name, id and array of credit offers, each Credit carrying an id, an interest
 * value as BigDecimal and a duration. The constructor keeps the array reference it receives, and
 * getCredits returns that same array.
 */
package com.pridevan.lpmandroid.models;

import java.math.BigDecimal;

public class Bank {

    public static final int MAX_CREDIT_AMOUNT = 5000000;

    private String name;
    private long id;
    private Bank.Credit[] credits;

    public Bank(String name, long id, Bank.Credit[] credits) {
        this.name = name;
        this.id = id;
        this.credits = credits;
    }

    public String getName() {
        return name;
    }

    public long getId() {
        return id;
    }

    public Bank.Credit[] getCredits() {
        return credits;
    }

    /**
     * A public value holder; its fields are public, so any holder of a Credit can change them.
     */
    public static class Credit {
        public long id;
        public BigDecimal interests;
        public int duration;

        public Credit(long id, BigDecimal interests, int duration) {
            this.id = id;
            this.interests = interests;
            this.duration = duration;
        }
    }

}
