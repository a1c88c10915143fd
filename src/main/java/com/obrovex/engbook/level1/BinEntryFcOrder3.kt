/*
 * Orders bin table entries by their fc value, smallest first.
 */
package com.obrovex.engbook.level1

private class BinEntryFcOrder3 : Comparator<AlFilesDOC.BinEntry> {
    override fun compare(p: AlFilesDOC.BinEntry, o: AlFilesDOC.BinEntry): Int = compareValues(p.fc, o.fc)
}
