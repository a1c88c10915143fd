/*
 * Compares a section's cp with a fixed key and returns the sign.
 */
package com.obrovex.engbook.level1

class GetSectionSearchKey(private val key: Int) : (AlFilesDOC.Section) -> Int {
    override fun invoke(section: AlFilesDOC.Section): Int = compareValues(section.cp, key)
}
