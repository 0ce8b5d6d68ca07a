/*
 * Holds a fans' brawl penalty read through Gson field names, and fills its message template with
 * the scaled penalty amount and the stadium closure count.
 */
package com.pridevan.lpmandroid.models;

import com.google.gson.annotations.SerializedName;
import com.pridevan.lpmandroid.engine.GameEngine;
import com.pridevan.lpmandroid.format.AppUtils;

public class FansBrawlPenalty {
    private static final String MessageReplacementMoney = "$$$";
    private static final String MessageReplacementStadiumClosed = "###";
    @SerializedName("Message")
    private String message;
    @SerializedName("StadiumClosedCount")
    private int stadiumClosedCount;
    @SerializedName("PenaltyAmount")
    private int penaltyAmount;
    public FansBrawlPenalty(String message, int stadiumClosedCount, int penaltyAmount) {
        this.message = message;
        this.stadiumClosedCount = stadiumClosedCount;
        this.penaltyAmount = penaltyAmount;
    }

    public String getMessageWithData() {
        // Every "$$$" becomes the formatted scaled amount and every "###" the closure count;
        // message must be non-null.
        return message.replace(MessageReplacementMoney,
                AppUtils.formatCurrency(getPenaltyAmount()))
                .replace(MessageReplacementStadiumClosed, String.valueOf(getStadiumClosedCount()));
    }

    public int getStadiumClosedCount() {
        return stadiumClosedCount;
    }

    public int getPenaltyAmount() {
        // Scales the stored amount by the engine's current price factor and truncates toward zero:
        // 1000 at a factor of 1.5 gives 1500.
        return (int)(penaltyAmount * GameEngine.getInstance().getPriceFactor());
    }
}
