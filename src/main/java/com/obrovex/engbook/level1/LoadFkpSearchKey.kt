/*
 * Compares an entry's fc with a fixed key and returns the sign.
 */
package com.obrovex.engbook.level1

private class LoadFkpSearchKey(private val key: Int) : (AlFilesDOC.BinEntry) -> Int {
    override fun invoke(entry: AlFilesDOC.BinEntry): Int = compareValues(entry.fc, key)
}
