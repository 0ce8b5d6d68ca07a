/*
 * Records a club's finance figures and a running set of match records. The finance values are
 * plain fields set and read through accessors. processMatchStats is called once per played match
 * and only ever raises its records. From those calls it keeps the widest-margin win and loss,
 * separately for home and away games, our highest goal tally, and the largest and latest home
 * crowd. The string getters show "?" until a record exists, and the BigDecimal getters turn an
 * unset value into zero on first read.
 */
package com.pridevan.lpmandroid.models;

import java.math.BigDecimal;
import java.util.List;

/**
 * Club statistics.
 */
public class Statistics {
    private int ticketIncome;
    private int costVisitor;

    /**
     * Both lists are stored and returned by reference, so changes made through the getter show up
     * in this object.
     */
    private List<KeyValue> balanceInfrastructureOnCrowd;
    private List<KeyValue> balanceInfrastructureOnInvestment;

    private String hostWinResult;
    private String hostLostResult;
    private String visitorWinResult;
    private String visitorLostResult;

    /**
     * These four margins start at 0 and are compared with a strict greater-than, so only a match
     * with a margin of at least one goal can set the matching result string.
     */
    private int winHostGoalsScoredDifference;
    private int lostHostGoalsScoredDifference;
    private int winVisitorGoalsScoredDifference;
    private int lostVisitorGoalsScoredDifference;

    /**
     * -1 marks "no match seen yet" and makes the string getters return "?". Any real value of 0 or
     * more replaces it on the first qualifying match.
     */
    private int maxGoalsScored = -1;
    private int maxSpectators = -1;

    /**
     * Spectators count for the last home match.
     */
    private int lastMatchSpectatorsCount = -1;

    private int bonusPaid;
    private int bonusReceivedInternational;
    private int bonusReceivedNational;

    private BigDecimal interestIncome;
    private BigDecimal bankInterestRates;

    private int playerContracts;
    private int wellnessCost;
    private int totalCostumesCost;
    private int totalPlayersSalaries;
    private int sponsorsMoney;
    private int coachMonthlyCost;
    private int specialSponsorIncome;

    /**
     * Stays -1 until the first home match is processed, because away matches never update it.
     */
    public int getLastMatchSpectatorsCount() {
        return lastMatchSpectatorsCount;
    }

    public List<KeyValue> getBalanceInfrastructureOnCrowd() {
        return balanceInfrastructureOnCrowd;
    }

    public void setBalanceInfrastructureOnCrowd(List<KeyValue> balanceInfrastructureOnCrowd) {
        this.balanceInfrastructureOnCrowd = balanceInfrastructureOnCrowd;
    }

    public List<KeyValue> getBalanceInfrastructureOnInvestment() {
        return balanceInfrastructureOnInvestment;
    }

    public void setBalanceInfrastructureOnInvestment(List<KeyValue> balanceInfrastructureOnInvestment) {
        this.balanceInfrastructureOnInvestment = balanceInfrastructureOnInvestment;
    }

    public int getTicketIncome() {
        return ticketIncome;
    }

    public void setTicketIncome(int ticketIncome) {
        this.ticketIncome = ticketIncome;
    }

    public int getCostVisitor() {
        return costVisitor;
    }

    public void setCostVisitor(int costVisitor) {
        this.costVisitor = costVisitor;
    }

    public int getBonusPaid() {
        return bonusPaid;
    }

    public void setBonusPaid(int bonusPaid) {
        this.bonusPaid = bonusPaid;
    }

    public int getBonusReceivedInternational() {
        return bonusReceivedInternational;
    }

    public void setBonusReceivedInternational(int bonusReceivedInternational) {
        this.bonusReceivedInternational = bonusReceivedInternational;
    }

    public int getBonusReceivedNational() {
        return bonusReceivedNational;
    }

    public void setBonusReceivedNational(int bonusReceivedNational) {
        this.bonusReceivedNational = bonusReceivedNational;
    }

    public String getHostWinResult() {
        // Null until processMatchStats first records a home win, so callers get "?" rather than
        // null. The three getters below follow the same rule.
        return hostWinResult == null ? "?" : hostWinResult;
    }

    public String getHostLostResult() {
        return hostLostResult == null ? "?" : hostLostResult;
    }

    public String getVisitorWinResult() {
        return visitorWinResult == null ? "?" : visitorWinResult;
    }

    public String getVisitorLostResult() {
        return visitorLostResult == null ? "?" : visitorLostResult;
    }

    public String getMaxGoalsScoredStr() {
        // A tally of 0 is shown as "0". Only the -1 start value gives "?".
        return maxGoalsScored < 0 ? "?" : String.valueOf(maxGoalsScored);
    }

    public String getMaxSpectatorsStr() {
        return maxSpectators < 0 ? "?" : String.valueOf(maxSpectators);
    }

    public void processMatchStats(int homeTeamGoalsScored, int awayTeamGoalsScored, boolean isOurTeamTheHost, int spectatorsCount) {
        // Margin without sign, e.g. 1 : 4 gives 3, so one field serves both wins and losses.
        int goalsScoredDifference = Math.abs(homeTeamGoalsScored - awayTeamGoalsScored);

        if (isOurTeamTheHost) {
            if (homeTeamGoalsScored > awayTeamGoalsScored) { //wygraliśmy
                // The strict comparison keeps the earliest of equal margins: after 3 : 1 is
                // stored, a later 4 : 2 (also a margin of 2) does not replace it.
                if (goalsScoredDifference > winHostGoalsScoredDifference) {
                    winHostGoalsScoredDifference = goalsScoredDifference;
                    // Scores are always written home side first, e.g. "3 : 1".
                    hostWinResult = homeTeamGoalsScored + " : " + awayTeamGoalsScored;
                }
            } else { //przegraliśmy
                // A draw also reaches this branch, but its margin of 0 never beats the starting 0,
                // so draws are never stored as losses.
                if (goalsScoredDifference > lostHostGoalsScoredDifference) {
                    lostHostGoalsScoredDifference = goalsScoredDifference;
                    hostLostResult = homeTeamGoalsScored + " : " + awayTeamGoalsScored;
                }
            }

            // Only our own goals count: the home tally here and the away tally in the visitor
            // branch.
            if (homeTeamGoalsScored > maxGoalsScored) {
                maxGoalsScored = homeTeamGoalsScored;
            }

            // Crowd records and the last-match count are updated only for home matches.
            if (spectatorsCount > maxSpectators) {
                maxSpectators = spectatorsCount;
            }

            lastMatchSpectatorsCount = spectatorsCount;
        } else {
            // As visitors we win when the away side scores more, e.g. 1 : 3.
            if (homeTeamGoalsScored < awayTeamGoalsScored) { //wygraliśmy
                if (goalsScoredDifference > winVisitorGoalsScoredDifference) {
                    winVisitorGoalsScoredDifference = goalsScoredDifference;
                    // The string is still written home side first, so the away win above is stored
                    // as "1 : 3", not "3 : 1".
                    visitorWinResult = homeTeamGoalsScored + " : " + awayTeamGoalsScored;
                }
            } else { //przegraliśmy
                // As in the home branch, draws fall here with a margin of 0 and so are never
                // recorded.
                if (goalsScoredDifference > lostVisitorGoalsScoredDifference) {
                    lostVisitorGoalsScoredDifference = goalsScoredDifference;
                    visitorLostResult = homeTeamGoalsScored + " : " + awayTeamGoalsScored;
                }
            }

            if (awayTeamGoalsScored > maxGoalsScored) {
                maxGoalsScored = awayTeamGoalsScored;
            }
        }
    }

    public BigDecimal getInterestIncome() {
        // The getter replaces null with ZERO in the field itself, so later reads return that same
        // value until a setter changes it, possibly back to null.
        if (interestIncome == null) {
            interestIncome = BigDecimal.ZERO;
        }

        return interestIncome;
    }

    public void setInterestIncome(BigDecimal interestIncome) {
        this.interestIncome = interestIncome;
    }

    public int getPlayerContracts() {
        return playerContracts;
    }

    public void setPlayerContracts(int playerContracts) {
        this.playerContracts = playerContracts;
    }

    public int getWellnessCost() {
        return wellnessCost;
    }

    public void setWellnessCost(int wellnessCost) {
        this.wellnessCost = wellnessCost;
    }

    public void setBankInterestRates(BigDecimal bankInterestRates) {
        this.bankInterestRates = bankInterestRates;
    }

    public BigDecimal getBankInterestRates() {
        // Same lazy zero default as getInterestIncome.
        if (bankInterestRates == null) {
            bankInterestRates = BigDecimal.ZERO;
        }

        return bankInterestRates;
    }

    public void setTotalCostumesCost(int totalCostumesCost) {
        this.totalCostumesCost = totalCostumesCost;
    }

    public int getTotalCostumesCost() {
        return totalCostumesCost;
    }

    public void setTotalPlayersSalaries(int totalPlayersSalaries) {
        this.totalPlayersSalaries = totalPlayersSalaries;
    }

    public int getTotalPlayersSalaries() {
        return totalPlayersSalaries;
    }

    public void setSponsorsMoney(int sponsorsMoney) {
        this.sponsorsMoney = sponsorsMoney;
    }

    public int getSponsorsMoney() {
        return sponsorsMoney;
    }

    public void setCoachMonthlyCost(int coachMonthlyCost) {
        this.coachMonthlyCost = coachMonthlyCost;
    }

    public int getCoachMonthlyCost() {
        return coachMonthlyCost;
    }

    public int getSpecialSponsorIncome() {
        return specialSponsorIncome;
    }

    public void setSpecialSponsorIncome(int specialSponsorIncome) {
        this.specialSponsorIncome = specialSponsorIncome;
    }
}
