/*
 * Checks VINLookup's validation and its year and make lookup. checkVIN must reject a wrong check
 * digit, a wrong length, lower case, and the letters I, O and Q. lookup must give the year and the
 * name for the longest known prefix, or Unknown Make when none matches. describe initialises
 * VINLookup before each lookup.
 */
package com.talnovia.android.scanner.base.vin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class VINLookupTest {

    @Test
    public void checkDigitAndAlphabet() {
        assertTrue(VINLookup.checkVIN("1HGCM82633A004352"));
        assertTrue(VINLookup.checkVIN("1M8GDM9AXKP042788"));
        // The same VIN with 0 or A in place of X at the ninth position must fail.
        assertFalse(VINLookup.checkVIN("1M8GDM9A0KP042788"));
        assertFalse(VINLookup.checkVIN("1M8GDM9AAKP042788"));
        // Sixteen characters fails on length alone.
        assertFalse(VINLookup.checkVIN("1HGCM82633A00435"));
        assertFalse(VINLookup.checkVIN("1hgcm82633a004352"));
        for (char c : new char[] { 'I', 'O', 'Q' }) {
            assertFalse(VINLookup.checkVIN("1HGCM8263" + c + "A004352"));
        }
        // Letters at 15 and 16 fail even where the check digit matches.
        assertFalse(VINLookup.checkVIN("1HGCM82623A0043A2"));
    }

    private static String describe(String vin) {
        VINLookup.init(RuntimeEnvironment.getApplication());
        VINLookup.VINDetail detail = VINLookup.instance().lookup(vin);
        return detail.year + " " + detail.make;
    }

    @Test
    public void yearAndLongestKnownPrefix() {
        assertEquals("2003 Honda", describe("1HGCM82633A004352"));
        assertEquals("2010 Tesla", describe("5YJSA1E2XAF000000"));
        // Where a longer prefix is known, its fuller name wins over the shorter prefix's make.
        assertEquals("2006 Chevrolet Corvette", describe("1G1YY26U765100000"));
        assertEquals("2013 Chevrolet", describe("1G1JC5SH0D4100000"));
        assertEquals("1980 Toyota", describe("JTDKB20U5A3000000"));
        assertEquals("1980 Unknown Make", describe("ZZZKB20U5A3000000"));
    }
}
