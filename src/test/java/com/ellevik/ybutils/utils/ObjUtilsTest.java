/*
 * Robolectric tests for ObjUtils, a set of static helpers for numbers and text plus span helpers
 * reached through INSTANCE. They cover locale-aware decimal formatting, shorthand number and
 * memory sizes split into a number and a unit, lenient parsing of mixed input, character class
 * checks, substrings that keep surrogate pairs whole, an EditText watcher that trims decimal
 * input, and spans for first-line indents and right-aligned text. The size helpers are called both
 * with the application context and with null.
 */
package com.ellevik.ybutils.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.text.Editable;
import android.text.Layout;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.AlignmentSpan;
import android.text.style.LeadingMarginSpan;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.math.RoundingMode;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class ObjUtilsTest {
    /**
     * Application context used to build views and, for the size helpers, to reach resources.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void decimalFormatFollowsPatternCountRoundingAndLocale() {
        // 1234.567 rounded HALF_UP to two digits gives 1234.57, then grouped by the pattern.
        assertEquals("1,234.57", ObjUtils.toDecimalFormat(Locale.US, "#,###", 1234.567, 2, RoundingMode.HALF_UP));
        // The German locale swaps the separators, and DOWN cuts 1234.56 to 1234.5.
        assertEquals("1.234,5", ObjUtils.toDecimalFormat(Locale.GERMANY, "#,###", 1234.56, 1, RoundingMode.DOWN));
        // 1.999 becomes 1.99, so this shorter overload cuts the digits rather than rounding up to
        // 2.00.
        assertEquals("1.99", ObjUtils.toDecimalFormat(Locale.US, 1.999, 2));
        assertEquals("1,234,567.89", ObjUtils.toPriceDecimal(Locale.US, 1234567.891, 2));
        // With zero digits HALF_UP turns 1234.5 into 1235.
        assertEquals("1,235", ObjUtils.toDecimalFormat(Locale.US, "#,###", 1234.5, 0, RoundingMode.HALF_UP));
        // A malformed pattern falls back to the plain number.
        assertEquals("2.5", ObjUtils.toDecimalFormat(Locale.US, "#.#.#", 2.5, 0, RoundingMode.DOWN));
    }

    @Test
    public void shorthandSizesWithAndWithoutContext() {
        // 1234567 divided by 1000 twice is about 1.23, shown with one digit as 1.2M; a null
        // context gives the same result.
        assertEquals("1.2M", ObjUtils.toNumberSize(context, 1234567.0));
        assertEquals("1.2M", ObjUtils.toNumberSize(null, 1234567.0));
        // A whole result drops its decimals: 2000 gives "2", while 2500 gives "2.5".
        assertArrayEquals(new String[]{"2", "K"}, ObjUtils.toNumberSizeOfSplit(context, 2000.0));
        assertArrayEquals(new String[]{"2.5", "K"}, ObjUtils.toNumberSizeOfSplit(context, 2500.0));
        // Memory sizes use a base of 1024: 5242880 is 5 × 1024 × 1024, shown with two digits as
        // 5.00MB.
        assertEquals("5.00MB", ObjUtils.toMemorySize(context, 5242880.0));
        // 1536 / 1024 = 1.5, kept to the one digit requested.
        assertArrayEquals(new String[]{"1.5", "KB"}, ObjUtils.toMemorySizeOfSplit(null, 1536.0, 1));
        assertEquals(1.5, ObjUtils.toMemorySizeOfDouble(context, 1536.0), 0);
        assertEquals(1.5, ObjUtils.toMemorySizeOfDouble(context, Locale.GERMANY, 1536.0), 0);
        // Values under 1024 stay in bytes, still with two digits.
        assertEquals("512.00B", ObjUtils.toMemorySize(context, 512.0));
    }

    @Test
    public void shorthandRoundsOrTruncatesAndClampsTheUnit() {
        // 1990 / 1000 = 1.99: rounding to one digit gives 2.0, while the true flag cuts it to 1.9.
        assertArrayEquals(new String[]{"2.0", "K"}, ObjUtils.toShorthand(Locale.US, 1990.0, 1000, 1, false));
        assertArrayEquals(new String[]{"1.9", "K"}, ObjUtils.toShorthand(Locale.US, 1990.0, 1000, 1, true));
        // Past the last unit the number grows instead of the unit.
        assertArrayEquals(new String[]{"1000000", "B"}, ObjUtils.toShorthand(1e15, 1000, 0));
        // Zero stays at the first unit, which is empty.
        assertArrayEquals(new String[]{"0.0", ""}, ObjUtils.toShorthand(0.0, 1000));
        // 3 is below the base of 10, so it keeps the first custom unit "x".
        assertArrayEquals(new String[]{"3", "x"}, ObjUtils.toShorthand(3.0, 10, "x", "y"));
    }

    @Test
    public void lenientConversion() {
        // A double is cut toward zero, grouping commas are stripped, and null gives 0.
        assertEquals(70000, ObjUtils.parseInt(70000.5));
        assertEquals(1234567, ObjUtils.parseInt("1,234,567"));
        assertEquals(0, ObjUtils.parseInt(null));
        assertEquals(255, ObjUtils.parseInt("ff", 16));
        long big = 4_000_000_000_000L;
        // 4,000,000,000,000 is beyond the int range, and parseLong still drops only the fraction.
        assertEquals(big, ObjUtils.parseLong((double) big + 0.25));
        assertEquals(12.5, ObjUtils.parseDouble(" 12.5 "), 0);
        // Input that cannot be parsed gives 0.0, and null gives an empty string rather than null.
        assertEquals(0.0, ObjUtils.parseDouble("abc"), 0);
        assertEquals("", ObjUtils.parseString(null));
        assertEquals("7", ObjUtils.parseString(7));
        assertTrue(ObjUtils.parseBoolean("TRUE"));
        // "TRUE" is accepted regardless of case and the number 1 counts as true, but "yes" does
        // not.
        assertTrue(ObjUtils.parseBoolean(1));
        assertFalse(ObjUtils.parseBoolean("yes"));
    }

    @Test
    public void conversionsOnTwoThreadsDoNotMix() throws InterruptedException {
        AtomicInteger wrong = new AtomicInteger();
        Thread[] threads = new Thread[2];
        for (int t = 0; t < threads.length; t++) {
            int offset = t * 1_000_000;
            threads[t] = new Thread(() -> {
                for (int i = 0; i < 20_000; i++) if (ObjUtils.parseInt(offset + i) != offset + i) wrong.incrementAndGet();
            });
            threads[t].start();
        }
        for (Thread thread : threads) thread.join();
        assertEquals(0, wrong.get());
    }

    @Test
    public void characterChecks() {
        // Any Chinese character is enough here, while isEnglishChar needs every character to be a
        // letter.
        assertTrue(ObjUtils.isChineseChar("abc中"));
        assertFalse(ObjUtils.isChineseChar("abc"));
        assertTrue(ObjUtils.isEnglishChar("Abc"));
        assertFalse(ObjUtils.isEnglishChar("Ab1"));
        assertTrue(ObjUtils.isNumber("0123"));
        // An empty string is not a number.
        assertFalse(ObjUtils.isNumber(""));
        assertTrue(ObjUtils.isDecimalNumber("1.5"));
        // A decimal needs a digit before the point and at most one point.
        assertFalse(ObjUtils.isDecimalNumber(".5"));
        assertFalse(ObjUtils.isDecimalNumber("1.2.3"));
        assertTrue(ObjUtils.isEnglishOrNumber("ab12"));
        assertFalse(ObjUtils.isEnglishOrNumber("ab-12"));
        assertTrue(ObjUtils.isEnglishAndNumber("ab12"));
        // isEnglishAndNumber needs both letters and digits; with the extra arguments 2 and 2,
        // "ab1" is rejected as well.
        assertFalse(ObjUtils.isEnglishAndNumber("abcd"));
        assertFalse(ObjUtils.isEnglishAndNumber("ab1", 2, 2));
    }

    @Test
    public void substringSafeKeepsSurrogatePairsWhole() {
        // Four chars: 'a', the two halves of one emoji, and 'b'; a plain substring(0, 2) would end
        // between the halves.
        String text = "a\uD83D\uDE00b";
        // The end index moves past the low surrogate, so the emoji is kept whole.
        assertEquals("a\uD83D\uDE00", ObjUtils.substringSafe(text, 0, 2));
        // An end beyond the length returns the whole text instead of throwing.
        assertEquals("a\uD83D\uDE00b", ObjUtils.substringSafe(text, 0, 99));
    }

    @Test
    public void decimalInputIsTrimmed() {
        EditText et = new EditText(context);
        TextWatcher watcher = new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int a, int b, int c) {}
            @Override public void onTextChanged(CharSequence s, int a, int b, int c) {}
            // The watcher passes itself along with the EditText, and the assertions below show the
            // rewritten text reaching the field.
            @Override public void afterTextChanged(Editable s) { ObjUtils.afterTextChangedOfCheckDecimal(et, s, this); }
        };
        et.addTextChangedListener(watcher);
        et.setText("1.2345");
        // Input is cut to two decimals.
        assertEquals("1.23", et.getText().toString());
        et.setText(".");
        // A lone point gets a leading zero, and a redundant leading zero is removed.
        assertEquals("0.", et.getText().toString());
        et.setText("05");
        assertEquals("5", et.getText().toString());
    }

    @Test
    public void indentAndRightJustifySetSpans() {
        TextView tv = new TextView(context);
        // The leading-margin span ends at 8, the length of "line one", so only the first line is
        // indented; the margin equals twice the text size.
        SpannableString s = ObjUtils.INSTANCE.setFirstLineIndent(tv, "line one\nline two");
        LeadingMarginSpan[] margins = s.getSpans(0, s.length(), LeadingMarginSpan.class);
        assertEquals(1, margins.length);
        assertEquals(8, s.getSpanEnd(margins[0]));
        assertEquals(2 * (int) tv.getTextSize(), margins[0].getLeadingMargin(true));
        // The method also puts the spanned text on the TextView.
        assertEquals(s.toString(), tv.getText().toString());

        // The true flag indents each line: "a\nb" gets two spans.
        SpannableString every = ObjUtils.INSTANCE.setFirstLineIndent(tv, "a\nb", true);
        assertEquals(2, every.getSpans(0, every.length(), LeadingMarginSpan.class).length);

        tv.setText("Thanks\n-- Ann");
        Spanned right = ObjUtils.INSTANCE.setRightJustifiedText(tv, new SpannableString(tv.getText()), true, "-- Ann");
        AlignmentSpan[] align = right.getSpans(0, right.length(), AlignmentSpan.class);
        assertEquals(Layout.Alignment.ALIGN_OPPOSITE, align[0].getAlignment());
        // "Thanks\n" is 7 chars, so the right-aligned span starts where "-- Ann" begins.
        assertEquals(7, right.getSpanStart(align[0]));
    }
}
