/*
 * Holds one advertisement's id, name, slot count and monthly cost per slot; the values are set
 * once in the constructor and, having no setters, are only read back through getters.
 */
package com.pridevan.lpmandroid.models;

public class Advertisement {
    private long id;
    private String name;
    private int slotsCount;
    private int monthCostPerSlot;

    public Advertisement(long id, String name, int slotsCount, int monthCostPerSlot) {
        this.id = id;
        this.name = name;
        this.slotsCount = slotsCount;
        this.monthCostPerSlot = monthCostPerSlot;
    }

    public String getName() {
        return name;
    }

    public int getSlotsCount() {
        return slotsCount;
    }

    public int getMonthCostPerSlot() {
        return monthCostPerSlot;
    }

    public long getId() {
        return id;
    }

}
