/*
 * Models one club infrastructure item: its fixed costs, per-match costs, impact factors and profit
 * settings, plus two pieces of mutable state, whether it is installed and its monthly investment.
 * The static converters map the profit-kind and category enums to and from the integers 1 to 3, so
 * stored numbers and enum values round-trip. Installing goes through tryToInstall, which checks
 * the engine lock, an open database and available money before it charges the initial cost, posts
 * news and persists the flag. resetAndPersist and the two-argument setMonthInvestment write to the
 * database only while it is open; the one-argument setter changes memory alone.
 */
package com.pridevan.lpmandroid.models;

import com.pridevan.lpmandroid.R;
import com.pridevan.lpmandroid.activities.BaseActivity;
import com.pridevan.lpmandroid.engine.GameEngine;
import com.pridevan.lpmandroid.engine.NewsManager;
import com.pridevan.lpmandroid.loaders.LpmDatabase;

import java.math.BigDecimal;

public class Infrastructure {
    private long id;
    private BigDecimal initialCost;
    private BigDecimal monthCost;
    private double impactOnCrowd = 1.0d;
    private double impactOnTraining = 1.0d;
    private double impactOnTeamStrength = 1.0d;
    private double impactOnHealing = 1.0d;
    private ProfitKinds profitKind = ProfitKinds.NoProfit;
    private double crowdProfitFactor;
    private BigDecimal crowdProfitSingleAmount;
    private String name;
    private double securityFactor;
    private BigDecimal maxMonthInvestment;
    private boolean impactWhenHost;
    private boolean impactWhenVisitor;
    private BigDecimal costPerMatchWhenHome;
    private BigDecimal costPerMatchWhenVisitor;
    /**
     * isInstalled and monthInvestment are the only fields changed after construction; every other
     * field is fixed by the constructor and has only a getter.
     */
    private boolean isInstalled;
    private BigDecimal monthInvestment;
    private Infrastructure.InfrastructureCategories category = InfrastructureCategories.General;

    public BigDecimal getMonthInvestment() {
        return monthInvestment;
    }

    /**
     * Stores the value in memory first, then writes it to the database only when saveToDatabase is
     * true and the database is open. If either condition fails, the new value lives only in this
     * object.
     */
    public void setMonthInvestment(BigDecimal monthInvestment, boolean saveToDatabase) {
        this.monthInvestment = monthInvestment;

        if(saveToDatabase && LpmDatabase.isDatabaseOpen()) {
            LpmDatabase.getInstance().setInfrastructureMonthInvestment(getId(), getMonthInvestment());
        }
    }

    /**
     * Memory-only overload, the same as passing false, so nothing reaches the database even when
     * it is open.
     */
    public void setMonthInvestment(BigDecimal monthInvestment) {
        setMonthInvestment(monthInvestment, false);
    }

    public enum ProfitKinds {
        NoProfit,
        RandomOnMonthlyInvestment,
        RandomOnCrowd
    }

    public enum InfrastructureCategories {
        General,
        Transportation,
        Hotel
    }

    /**
     * Decodes a stored integer: 1 is NoProfit, 2 RandomOnMonthlyInvestment and 3 RandomOnCrowd,
     * and any other number, including 0, throws IllegalArgumentException. It is the inverse of
     * getIntFromProfitKind, so 2 decodes to RandomOnMonthlyInvestment, which encodes back to 2.
     */
    public static ProfitKinds getProfitKindsFromInt(int kind) {
        switch (kind) {
            case 1:
                return ProfitKinds.NoProfit;
            case 2:
                return ProfitKinds.RandomOnMonthlyInvestment;
            case 3:
                return ProfitKinds.RandomOnCrowd;
            default:
                throw new IllegalArgumentException("Unknown profit kind: " + kind);
        }
    }

    /**
     * Uses the same 1-to-3 numbering. With the current constants the default branch cannot be
     * reached, and a null argument fails in the switch with NullPointerException before any case
     * is tried.
     */
    public static int getIntFromProfitKind(ProfitKinds Kind) {
        switch (Kind) {
            case NoProfit:
                return 1;
            case RandomOnMonthlyInvestment:
                return 2;
            case RandomOnCrowd:
                return 3;
            default:
                throw new IllegalArgumentException("Unknown profit kind: " + Kind);
        }
    }

    /**
     * Applies the same scheme to categories: 1 is General, 2 Transportation and 3 Hotel, and
     * anything else throws. This mapping must stay in step with getIntFromCategory so that values
     * round-trip.
     */
    public static InfrastructureCategories getCategoryFromInt(int category) {
        switch (category) {
            case 1:
                return InfrastructureCategories.General;
            case 2:
                return InfrastructureCategories.Transportation;
            case 3:
                return InfrastructureCategories.Hotel;
            default:
                throw new IllegalArgumentException("Unknown category: " + category);
        }
    }

    public static int getIntFromCategory(InfrastructureCategories category) {
        switch (category) {
            case General:
                return 1;
            case Transportation:
                return 2;
            case Hotel:
                return 3;
            default:
                throw new IllegalArgumentException("Unknown category: " + category);
        }
    }

    /**
     * Takes every field from its arguments, overwriting the field defaults. No argument is
     * checked, so a null amount, a null profitKind or a null category is stored as given.
     */
    public Infrastructure(long id, BigDecimal initialCost, BigDecimal monthCost,
                          double impactOnCrowd, double impactOnTraining,
                          double impactOnTeamStrength, double impactOnHealing, ProfitKinds profitKind,
                          double crowdProfitFactor, BigDecimal crowdProfitSingleAmount, String name, double securityFactor,
                          BigDecimal maxMonthInvestment, boolean impactWhenHost, boolean impactWhenVisitor,
                          BigDecimal costPerMatchWhenHome, BigDecimal costPerMatchWhenVisitor, boolean isInstalled,
                          BigDecimal monthInvestment, Infrastructure.InfrastructureCategories category) {
        this.id = id;
        this.initialCost = initialCost;
        this.monthCost = monthCost;
        this.impactOnCrowd = impactOnCrowd;
        this.impactOnTraining = impactOnTraining;
        this.impactOnTeamStrength = impactOnTeamStrength;
        this.impactOnHealing = impactOnHealing;
        this.profitKind = profitKind;
        this.crowdProfitFactor = crowdProfitFactor;
        this.crowdProfitSingleAmount = crowdProfitSingleAmount;
        this.name = name;
        this.securityFactor = securityFactor;
        this.maxMonthInvestment = maxMonthInvestment;
        this.impactWhenHost = impactWhenHost;
        this.impactWhenVisitor = impactWhenVisitor;
        this.costPerMatchWhenHome = costPerMatchWhenHome;
        this.costPerMatchWhenVisitor = costPerMatchWhenVisitor;
        this.isInstalled = isInstalled;
        this.monthInvestment = monthInvestment;
        this.category = category;
    }

    public void write() {

    }

    /**
     * Returns true only when this call performed the installation. It returns false and changes
     * nothing when the item is already installed, the engine is locked, the database is closed or
     * the engine reports too little money for initialCost.
     */
    public boolean tryToInstall() {
        boolean truncated = true;
        if(!isInstalled) {
            if(!GameEngine.isLocked() && LpmDatabase.isDatabaseOpen()) {
                // Money is checked before addExpense, so the initial cost is charged only when the
                // engine says it can be paid.
                if(GameEngine.getInstance().hasMoney(getInitialCost())) {
                    GameEngine.getInstance().addExpense(getInitialCost(), R.string.event_exp_install_infrastructure);
                    // After the charge the memory flag is set first, then the news is posted, then
                    // the database is updated.
                    isInstalled = true;
                    NewsManager.getInstance().postInfrastructureNews(String.format(BaseActivity.getResString(R.string.news_added_infrastructure), getName()));
                    LpmDatabase.getInstance().setInfrastructureInstalled(getId(), true);
                } else {
                    truncated = false;
                }
            } else {
                truncated = false;
            }
        } else {
            truncated = false;
        }
        return truncated;
    }

    /**
     * Does nothing at all, not even in memory, when the database is closed. Otherwise it sets the
     * flag, records it in the database and persists a zero monthly investment.
     */
    public void resetAndPersist(boolean isInstalled) {
        if(LpmDatabase.isDatabaseOpen()) {
            this.isInstalled = isInstalled;
            LpmDatabase.getInstance().setInfrastructureInstalled(getId(), isInstalled);

            // Passing true persists the zero investment, and this happens whether the installed
            // flag was just set to true or to false.
            this.setMonthInvestment(BigDecimal.ZERO, true);
        }
    }

    public long getId() {
        return id;
    }

    public BigDecimal getInitialCost() {
        return initialCost;
    }

    public BigDecimal getMonthCost() {
        return monthCost;
    }

    public double getImpactOnCrowd() {
        return impactOnCrowd;
    }

    public double getImpactOnTraining() {
        return impactOnTraining;
    }

    public double getImpactOnTeamStrength() {
        return impactOnTeamStrength;
    }

    public double getImpactOnHealing() {
        return impactOnHealing;
    }

    public ProfitKinds getProfitKind() {
        return profitKind;
    }

    public double getCrowdProfitFactor() {
        return crowdProfitFactor;
    }

    public BigDecimal getCrowdProfitSingleAmount() {
        return crowdProfitSingleAmount;
    }

    public String getName() {
        return name;
    }

    public double getSecurityFactor() {
        return securityFactor;
    }

    public BigDecimal getMaxMonthInvestment() {
        return maxMonthInvestment;
    }

    public boolean isImpactWhenHost() {
        return impactWhenHost;
    }

    public boolean isImpactWhenVisitor() {
        return impactWhenVisitor;
    }

    public BigDecimal getCostPerMatchWhenHome() {
        return costPerMatchWhenHome;
    }

    public BigDecimal getCostPerMatchWhenVisitor() {
        return costPerMatchWhenVisitor;
    }

    public boolean isInstalled() {
        return isInstalled;
    }
}
