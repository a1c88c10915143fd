/*
 * Finds where the next entry starts: skip the 8-byte header plus the length stored at pos+4, so
 * pos 16 with length 10 gives 34.
 */
package com.obrovex.engbook.level1

internal class NextEntryOffset private constructor() : (ByteArray, Int) -> Int {
    override fun invoke(buffer: ByteArray, pos: Int): Int = this.offset(buffer, pos)

    fun offset(buffer: ByteArray, pos: Int): Int {
        val len = read32(buffer, pos + 4)
        return pos + 8 + len
    }

    companion object {
        val instance = NextEntryOffset()
    }
}
