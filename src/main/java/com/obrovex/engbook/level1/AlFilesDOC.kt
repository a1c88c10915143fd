/*
 * Decides whether an AlFiles source is a DOC or plain text, and supplies little-endian readers
 * over byte arrays. isDOC first trusts a non-.doc extension, then checks the header through
 * hasDocSignature. For files of at least 256 bytes it falls back to a two-byte word at offset 0.
 * Both checks move the shared read position, so each sets it before reading.
 */
package com.obrovex.engbook.level1

import com.obrovex.engbook.forpublic.EngBookMyType

fun AlFiles.isDOC(fName: String, fList: ArrayList<AlFileZipEntry>?, ext: String?): EngBookMyType.TAL_FILE_TYPE {
    // A null ext is not treated as a mismatch, so detection falls through to the content checks.
    if (ext != null && !ext.equals(".doc", ignoreCase = true))
        return EngBookMyType.TAL_FILE_TYPE.TXT
    if (hasDocSignature()) return EngBookMyType.TAL_FILE_TYPE.DOC
    // Files under 256 bytes that failed the header check skip the word check and count as text.
    if (size < 256) return EngBookMyType.TAL_FILE_TYPE.TXT

    // Needed because hasDocSignature may have advanced position past the header before returning
    // false.
    position = 0

    val signature: Char = readWord()
    return when (signature) {
        '\ua59b', '\ua5db', '\ube31', '\ube32' -> EngBookMyType.TAL_FILE_TYPE.DOC
        else -> EngBookMyType.TAL_FILE_TYPE.TXT
    }
}

private fun AlFiles.hasDocSignature(): Boolean {
    // Files shorter than 0x600 bytes are never matched here, so isDOC falls back to the word
    // check.
    if (size < 0x600) return false

    position = 0x0

    // OLE compound file header: D0 CF 11 E0 A1 B1 1A E1
    val first = readLong().toInt()
    val second = readLong().toInt()
    // Only the low 32 bits of each readLong result are compared.
    if (first != -535703600 || second != -518344287) return false

    return true
}

internal fun readSignedByte(buffer: ByteArray, index: Int): Int {
    return buffer[index].toInt()
}

internal fun readUnsignedByte(buffer: ByteArray, index: Int): Int {
    // Masking undoes sign extension, so byte -1 becomes 255.
    return readSignedByte(buffer, index) and 0xff
}

internal fun readUnsignedShortLE(buffer: ByteArray, index: Int): Int {
    // Example: bytes 0x34 then 0x12 give 0x1234, and the result is always within 0..65535.
    return (readUnsignedByte(buffer, index + 1) shl 8) or readUnsignedByte(buffer, index)
}

internal fun readIntLE(buffer: ByteArray, index: Int): Int {
    // Positions index through index+3 must lie inside buffer, and a top byte of 0x80 or more gives
    // a negative Int.
    return (
            readUnsignedByte(buffer, index + 3) shl 24) or
            (readUnsignedByte(buffer, index + 2) shl 16) or
            (readUnsignedByte(buffer, index + 1) shl 8) or
            readUnsignedByte(buffer, index
            )
}

/**
 * Every entry lies between 0 and 65535.
 */
internal val codeTable = intArrayOf(
    0, 0, 17920, 50689, 9730, 9313, 9220, 9221, 9222, 9223, 9224, 9225, 50750, 9727, 9228,
    50701, 33806, 33807, 17936, 33888, 25618, 42003, 42004, 50709, 9238, 9239, 33816, 33817, 33818, 9755, 17948,
    17949, 17950, 17951, 17952, 17953, 17954, 9251, 17444, 17445, 17446, 17447, 17448, 17961, 9258, 17451,
    17452, 50765, 33838, 33839, 9264, 9265, 50738, 9267, 9268, 9269, 9270, 9271, 9272, 0, 0, 9275, 0, 0, 0,
    2103, 2049, 2050, 51715, 18436, 26629, 2054, 18439, 59912, 51721, 2058, 0, 10764, 2136, 10329, 18992, 51761,
    51762, 10803, 0, 2101, 2102, 2103, 2104, 2105, 2106, 2107, 2108, 19005, 10814, 59967, 34880, 19009, 10818,
    19011, 10820, 10309, 10822, 51783, 10824, 51785, 51786, 18507, 51788, 19021, 18510, 0, 0, 0, 0, 10835, 2132,
    2133, 2134, 11776, 52737, 19458, 19459, 19460, 19461, 0, 0, 0, 0, 0, 0, 12288, 12289, 53762, 0, 0, 61955,
    61956, 12293, 12294, 20487, 20488, 12297, 12298, 20491, 36876, 12301, 12302, 45071, 45072, 12305, 12306,
    12307, 12308, 20491, 36886, 45079, 45080, 12313, 12314, 20507, 20508, 12317, 12318, 45087, 45088, 45089,
    45090, 36899, 36900, 45093, 20518, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 21504, 38401, 38402, 13315, 13316, 54803,
    54790, 37895, 54792, 54802, 29706, 54831, 30241, 22050, 30243, 22052, 22053, 54822, 54829, 0, 0, 0, 0, 0, 0,
    0, 0
)
