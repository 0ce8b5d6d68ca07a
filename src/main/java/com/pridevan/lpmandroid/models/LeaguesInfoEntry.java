/*
 * Plain per-league data record with public fields; its getters turn the BigDecimal amounts into
 * whole ints.
 */
package com.pridevan.lpmandroid.models;

import java.math.BigDecimal;

public class LeaguesInfoEntry {
    public int league;
    public String name;
    public int maxSeatsCount;
    public int groupsCount;
    public int averageAttendance;
    public BigDecimal averageTicketPrice;
    public BigDecimal costCreateSeat;
    public BigDecimal costCreateStandingPlace;
    public BigDecimal optimalSalaryPlayer;
    public BigDecimal optimalBonusWin;
    public BigDecimal optimalBonusDraw;
    public BigDecimal optimalCostYoungTalents;
    public BigDecimal optimalSalaryHeadHunter;

    public int getOptimalSalaryPlayer() {
        return optimalSalaryPlayer.intValue();
    }

    /**
     * intValue drops the fraction first, and the cast truncates the product again: 1001 gives
     * 1501.5, which is returned as 1501. The other two 1.5 getters work the same way. A null
     * amount throws NullPointerException.
     */
    public int getOptimalSalaryIrrelevant() {
        return (int)(optimalSalaryPlayer.intValue() * 1.5);
    }

    public int getOptimalBonusWinIrrelevant() {
        return (int)(optimalBonusWin.intValue() * 1.5);
    }

    public int getOptimalBonusDrawIrrelevant() {
        return (int)(optimalBonusDraw.intValue() * 1.5);
    }
}
