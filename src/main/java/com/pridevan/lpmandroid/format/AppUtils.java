/*
 * Formats money and numbers for display and converts amounts between whole units, cents and
 * BigDecimal at scale 2. It also draws integers from one shared Random with uniform, normal and
 * half-normal spreads, and saves or loads a SparseIntArray as text. The number formats are
 * configured once in static blocks and then shared by every caller. Money travels either as long
 * cents or as BigDecimal with two decimals, and the conversion methods keep the two forms in step.
 */
package com.pridevan.lpmandroid.format;

import android.util.SparseIntArray;

import com.pridevan.lpmandroid.activities.BaseActivity;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.MathContext;
import java.math.RoundingMode;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Locale;
import java.util.Random;

public final class AppUtils {
    private static Random random = new Random();
    private static final NumberFormat currencyFormat = NumberFormat.getCurrencyInstance();
    /**
     * Sixteen significant digits, rounded half-even: parseBigDecimal("4.25") gives 4.25 and "1234"
     * gives 1234.00.
     */
    public static final MathContext mathContext = MathContext.DECIMAL64;
    private static NumberFormat oneDecimalFormat = NumberFormat.getNumberInstance(Locale.US);
    static {
        oneDecimalFormat.setMinimumFractionDigits(0);
        oneDecimalFormat.setMaximumFractionDigits(1);
        oneDecimalFormat.setGroupingUsed(false);
    }
    private static NumberFormat wholeFormat = NumberFormat.getNumberInstance();
    static {
        wholeFormat.setMinimumFractionDigits(0);
        wholeFormat.setMaximumFractionDigits(0);
    }
    private static NumberFormat twoDecimalFormat = NumberFormat.getNumberInstance();
    static {
        twoDecimalFormat.setMinimumFractionDigits(2);
        twoDecimalFormat.setMaximumFractionDigits(2);
    }
    private static NumberFormat usPlainFormat = NumberFormat.getNumberInstance(Locale.US);
    static {
        usPlainFormat.setMinimumFractionDigits(0);
        usPlainFormat.setMaximumFractionDigits(2);
        usPlainFormat.setGroupingUsed(false);
    }
    static {
        // Negative amounts print as the currency symbol followed by a minus, replacing the
        // locale's own negative pattern.
        String symbol = currencyFormat.getCurrency().getSymbol();
        ((DecimalFormat) currencyFormat).setNegativePrefix(symbol +"-"); // A nicer prefix
        ((DecimalFormat) currencyFormat).setNegativeSuffix(""); // Remove the unused suffix
    }

    public static String formatCurrency(int value) {
        return currencyFormat.format(value);
    }

    /**
     * A value above zero gets a "- " prefix and zero gets none. A negative keeps the
     * symbol-and-minus prefix set in the static block.
     */
    public static String formatSignedCurrency(int value) {
        return (value > 0 ? "- " : "") + currencyFormat.format(value);
    }

    /**
     * Null or any formatter exception gives plain "0.00" with no currency symbol, and the
     * exception is logged rather than thrown.
     */
    public static String formatCurrency(BigDecimal decimal) {
        String s;
        try {
            s = decimal == null ? "0.00" : currencyFormat.format(decimal);
        } catch (Exception ex) {
            BaseActivity.logException(ex);
            s = "0.00";
        }
        return s;
    }

    public static String formatSignedCurrency(BigDecimal decimal) {
        String s;
        try {
            s = decimal == null ? "0.00" : (decimal.signum() < 0 ? "- " : "") + currencyFormat.format(decimal);
        } catch (Exception ex) {
            BaseActivity.logException(ex);
            s = "0.00";
        }
        return s;
    }

    public static String formatWhole(int value) {
        return wholeFormat.format(value);
    }

    public static String formatDecimal(double value) {
        return twoDecimalFormat.format(value);
    }

    public static String formatCents(long value) {
        return twoDecimalFormat.format((double) value / 100);
    }

    public static BigDecimal centsToBigDecimal(long value) {
        return new BigDecimal(value).movePointLeft(2);
    }

    /**
     * Built from the decimal string, so 7 becomes 7.00, the scale the other money helpers use.
     */
    public static BigDecimal intToBigDecimal(int value) { return new BigDecimal(String.valueOf(value)).setScale(2); }

    /**
     * usPlainFormat writes at most two fraction digits with a dot and no grouping, which
     * BigDecimal can parse. For example, 3.14159 becomes "3.14", so setScale(2) needs no rounding.
     */
    public static BigDecimal doubleToBigDecimal(double value) {
        // Not using 'new BigDecimal(value)' as it's taking the floating-point precision
        return new BigDecimal(usPlainFormat.format(value)).setScale(2);
    }

    // Parse a BigDecimal amount from text
    public static BigDecimal parseBigDecimal(String amount) {
        // Null gives ZERO at scale 0; non-numeric text throws NumberFormatException. Cents are
        // rounded half-even: "12.345" gives 12.34.
        return amount == null ? BigDecimal.ZERO : new BigDecimal(amount, AppUtils.mathContext).setScale(2, RoundingMode.HALF_EVEN);
    }

    /**
     * Moves the point two places and truncates toward zero: 12.345 gives 1234 and -1.239 gives
     * -123. Null counts as 0.
     */
    public static long toCents(BigDecimal value) {
        return value == null ? 0 : value.movePointRight(2).longValue();
    }

    /**
     * Casting before multiplying keeps values above about 21 million from overflowing int.
     */
    public static long wholeToCents(int value) {
        return (long) value * 100;
    }

    // Random int, both bounds included
    public static int randomInt(int origin, int bound) {
        // bound + 1 - origin counts the possible values, so randomInt(3, 5) calls nextInt(3) and
        // returns 3, 4 or 5. An origin above bound makes nextInt throw IllegalArgumentException.
        if (origin == bound)
            return origin;
        else
            return origin + random.nextInt(bound + 1 - origin);
    }

    public static double randomDouble() { return random.nextDouble(); }

    // Gaussian random between two bounds
    public static int gaussianInt(int origin, int bound) {
        if (origin == bound)
            return origin;
        else {
            double gaussian = random.nextGaussian();
            // One standard deviation is 30% of the half-range, and the value is then truncated and
            // clamped. For 10..20, the middle is 15 and a draw of 2.0 gives 15 + 2.0 * 5 * 0.3 =
            // 18. Draws past about 3.3 deviations land on a bound.
            int middle = (bound + origin)/2;
            int ret = (int) (middle + gaussian * (bound - middle) * 0.3);
            return Math.max(Math.min(ret, bound), origin);
        }
    }

    // Gaussian random between two bounds. Half-gaussian (positive offset only, starting from origin)
    public static int gaussianOffsetInt(int origin, int bound) {
        if (origin == bound)
            return origin;
        else {
            double u1 = random.nextDouble(), u2 = random.nextDouble();
            // Box-Muller from two uniform draws; the absolute value keeps only offsets above
            // origin. For 10..20, a draw of 1.0 gives 10 + 1.0 * 10 * 0.3 = 13.
            double gaussian = Math.abs(Math.sqrt(-2 * Math.log(u1)) * Math.sin(2 * Math.PI * u2));
            int ret = (int) (origin + gaussian * (bound - origin) * 0.3);
            return Math.max(Math.min(ret, bound), origin);
        }
    }

    // Small values will be more common (Gaussian between 1 and bound)
    public static int randomSmallInt(int bound) {
        if (1 == bound)
            return 1;
        else {
            double alfa = random.nextDouble();
            // Half of the time the range shrinks to its lower half, so small values come up more
            // often. With bound 9, the bound becomes 5 and the middle moves from 5 to 3.
            if (alfa > 0.5)
                bound = 1 + (bound - 1) / 2;

            double gaussian = random.nextGaussian();
            int middle = (1 + bound) / 2;
            int ret = (int) (middle + gaussian * (bound - middle) * 0.3);
            return Math.max(Math.min(ret, bound), 1);
        }
    }

    // Gaussian random between origin and 95; half of the time the lower bound is set to 77
    public static int randomHighPercent(int origin) {
        final int bound = 95;

        double alfa = random.nextDouble();
        // When this branch is taken, the range is 77..95 with middle 86 and one deviation of 2.7.
        // An origin above 95 is returned unchanged by the clamp.
        if (alfa > 0.5)
            origin = 77;

        double gaussian = random.nextGaussian();
        int middle = (origin + bound) / 2;
        int ret = (int) (middle + gaussian * (bound - middle) * 0.3);
        return Math.max(Math.min(ret, bound), origin);
    }

    // Random int, bound excluded
    public static int randomBelow(int bound) {
        return random.nextInt(bound);
    }

    // Subtract a random amount below 0.1 from the value and round to the nearest integer
    public static int jitteredRound(int value) {
        return (int) Math.round(value - random.nextDouble() * 0.1);
    }

    // Parse a sparse array saved in a string with format: key0:value0;key1:value1;...
    public static SparseIntArray parseSparseArray(String strArray) {
        SparseIntArray array = new SparseIntArray();
        if (strArray != null && !strArray.isEmpty()) {
            // split drops trailing empty strings, so "3:10;7:2;" parses normally. An empty entry
            // inside, as in "3:10;;7:2", has no colon and throws.
            String[] entries = strArray.split(";");
            for (String entry: entries) {
                String[] keyvals = entry.split(":");
                if (keyvals.length != 2)
                    throw new IllegalArgumentException("Wrong entry for the sparse KeyValue: " + entry);
                // append is fastest for ascending keys, the order formatSparseArray writes. A
                // repeated key keeps the later value, and non-numeric text throws
                // NumberFormatException.
                array.append(Integer.parseInt(keyvals[0]), Integer.parseInt(keyvals[1]));
            }
        }
        return array;
    }

    // Format a sparse array in the text format key0:value0;key1:value1;...
    public static String formatSparseArray(SparseIntArray array) {
        StringBuilder builder = new StringBuilder();

        // Keys come out in ascending order with ";" only between entries, so an empty array gives
        // "" and parseSparseArray reads the text back.
        for (int i = 0; i<array.size(); i++) {
            builder.append(array.keyAt(i));
            builder.append(":");
            builder.append(array.valueAt(i));
            if (i < array.size()-1) builder.append(";");
        }

        return builder.toString();
    }

    // Check if a file exists
    public static boolean fileExists(String fileName) {
        File file = new File(fileName);
        return file.exists();
    }

    public static String stackTraceToString(Throwable ex) {
        String ret;
        if (ex==null)
            ret = null;
        else {
            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);
            ex.printStackTrace(pw);
            ret = sw.toString();
        }
        return ret;
    }

    // Get the MD5 hash as string
    public static String md5Hex(String message) throws NoSuchAlgorithmException {
        MessageDigest md = MessageDigest.getInstance("MD5");
        md.update(message.getBytes(), 0, message.length());
        // Reading the digest as a positive BigInteger drops leading zeros, so the loop pads the
        // hex back to 32 characters.
        String digest = new BigInteger(1, md.digest()).toString(16).toUpperCase();
        while (digest.length()<32)
            digest = "0" + digest;
        return digest;
    }

    // Sanitize the text: trim it, replace new lines with spaces and remove quotes
    public static String sanitizeText(String text) {
        if (text != null) {
            // Trimming first means only inner newlines become spaces. Null passes through
            // unchanged.
            return text.trim().replace("\n", " ").replace("'", "").replace("\"", "");
        } else
            return null;
    }

}
