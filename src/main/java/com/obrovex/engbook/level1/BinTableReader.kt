/*
 * Reads a table laid out as a run of 4-byte positions followed by a run of entry values, and
 * appends one bin entry per pair. A single shared instance serves callers.
 */
package com.obrovex.engbook.level1

internal class BinTableReader private constructor() : (ByteArray, Int, MutableList<AlFilesDOC.BinEntry>, Int) -> Int {
    override fun invoke(pcx: ByteArray, plcf: Int, binTab: MutableList<AlFilesDOC.BinEntry>, fcSize: Int): Int =
        this.readBinTable(pcx, plcf, binTab, fcSize)

    fun readBinTable(pcx: ByteArray, plcf: Int, binTab: MutableList<AlFilesDOC.BinEntry>, fcSize: Int): Int {
        // Each entry uses 4 bytes of position plus fcSize bytes of value, and 4 extra position
        // bytes are set aside; for example, plcf 100 and fcSize 4 give (100-4)/8 = 12 entries,
        // whose values start at byte 52.
        val i = (minOf(plcf, pcx.size) - 4) / (fcSize + 4)

        var fcPos = 0
        var entryPos = (i + 1) * 4

        for (j in 0..<i) {
            // The first entry always gets position 0, not the stored one.
            val fcLim = if (j == 0) 0 else read32(pcx, fcPos)
            val offset = if (fcSize == 4) read32(pcx, entryPos) else read16(pcx, entryPos)
            binTab.add(AlFilesDOC.BinEntry(offset, fcLim))
            fcPos += 4
            entryPos += fcSize
        }
        return i
    }

    companion object {
        val instance = BinTableReader()
    }
}
