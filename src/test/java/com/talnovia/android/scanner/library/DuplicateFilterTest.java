/*
 * Checks that the shared DuplicateFilter reports true only on a decode's second sighting, and that
 * a match makes it forget every decode it has seen.
 */
package com.talnovia.android.scanner.library;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;

public class DuplicateFilterTest {

    @Test
    public void trueOnTheSecondSightingThenAllForgotten() {
        DuplicateFilter filter = DuplicateFilter.getInstance();
        Boolean[] seen = new Boolean[5];
        String[] decodes = { "A", "B", "A", "A", "B" };
        for (int i = 0; i < decodes.length; i++) {
            seen[i] = filter.isDuplicate(decodes[i]);
        }
        // Trace: A and B are new, so false. The third A repeats and gives true, and memory clears.
        // The fourth A and the last B then count as first sightings again.
        assertEquals(Arrays.asList(false, false, true, false, false), Arrays.asList(seen));
    }
}
