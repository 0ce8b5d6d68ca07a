/*
 * Lists a player's availability states, each with a fixed integer code. fromCode turns a stored
 * code back into its constant and toAbbreviation turns a code into a short label; both throw
 * IllegalArgumentException for any code outside 0 to 10.
 */
package com.pridevan.lpmandroid.engine;

public enum PlayerStatus {
    OK(0),
    Injured(1),
    RedCard(2),
    NoContract(3),
    Ill(4),
    Wedding(5),
    BirthOfChild(6),
    FoodPoisoning(7),
    Angina(8),
    CarAccident(9),
    ImportantFamilyAffair(10);
    private PlayerStatus(final int code) {
        this.code = code;
    }
    /**
     * The cases mirror the codes passed to the constructors; a new constant needs matching cases
     * here and in toAbbreviation.
     */
    public static PlayerStatus fromCode(final int code) {
        switch (code) {
            case 0: {
                return PlayerStatus.OK;
            }
            case 1: {
                return PlayerStatus.Injured;
            }
            case 2: {
                return PlayerStatus.RedCard;
            }
            case 3: {
                return PlayerStatus.NoContract;
            }
            case 4: {
                return PlayerStatus.Ill;
            }
            case 5: {
                return PlayerStatus.Wedding;
            }
            case 6: {
                return PlayerStatus.BirthOfChild;
            }
            case 7: {
                return PlayerStatus.FoodPoisoning;
            }
            case 8: {
                return PlayerStatus.Angina;
            }
            case 9: {
                return PlayerStatus.CarAccident;
            }
            case 10: {
                return PlayerStatus.ImportantFamilyAffair;
            }
            default: {
                throw new IllegalArgumentException("Unknown player's status: " + code);
            }
        }
    }
    /**
     * Works on the raw int code, not a constant, so callers can label a stored value without
     * converting it first.
     */
    public static String toAbbreviation(final int code) {
        switch (code) {
            case 0: {
                return "ok";
            }
            case 1: {
                return "ko";
            }
            case 2: {
                return "cz";
            }
            case 3: {
                return "bk";
            }
            case 4: {
                return "ch";
            }
            case 5: {
                // The only label here that uses a non-ASCII character.
                return "\u015bl";
            }
            case 6: {
                return "ud";
            }
            case 7: {
                return "zp";
            }
            case 8: {
                return "an";
            }
            case 9: {
                return "wy";
            }
            case 10: {
                return "sr";
            }
            default: {
                throw new IllegalArgumentException("Unknown player's status: " + code);
            }
        }
    }
    /**
     * The value that fromCode and toAbbreviation take as input.
     */
    public int code;
}
