/*
 * Checks that Utility.toOrdinaryDecimalString prints numbers in plain notation, never scientific,
 * rounded to five decimal places.
 */
package jp.galnovo.documentparser.xaml.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class UtilityTest
{
    @Test
    void decimalsArePlainAndRounded()
    {
        assertEquals("20", Utility.toOrdinaryDecimalString(20));
        // As a double, 0.3 * 60 is 17.999999999999996, so rounding must yield 18.
        assertEquals("18", Utility.toOrdinaryDecimalString(0.3 * 60));
        assertEquals("333.33333", Utility.toOrdinaryDecimalString(60 / 0.18));
        assertEquals("-0.5", Utility.toOrdinaryDecimalString(-0.5));
        assertEquals("0.3", Utility.toOrdinaryDecimalString(0.3f));
        assertEquals("12000000000000000000000", Utility.toOrdinaryDecimalString(1.2e22));
        assertEquals("0.00001", Utility.toOrdinaryDecimalString(1e-5));
        // -1e-9 rounds to zero and must print without a minus sign.
        assertEquals("0", Utility.toOrdinaryDecimalString(-1e-9));
    }
}
