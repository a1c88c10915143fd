package com.obrovex.engbook.level1

import com.obrovex.engbook.unicode.AlUnicode

/**
 * Widens text in a read buffer from one byte per character to two, in place, using the cp1252
 * table for bytes from 128 upwards.
 */
internal class Cp1252Decoder private constructor() : (AlFilesMSCFB.Read) -> Unit {
    override fun invoke(p: AlFilesMSCFB.Read) {
        this.decode(p)
    }

    // Expands single-byte cp1252 text in place into 16-bit little-endian characters
    fun decode(p: AlFilesMSCFB.Read) {
        if (p.tag == 1) {
            val dataCP = AlUnicode.getDataCP(1252)
            var pos = p.pos
            // Writing starts len bytes before the input, so after i steps the write index
            // pos-len+2i stays below the next unread byte until all len bytes are read.
            var j = p.pos - p.len
            var i = 0
            val lim = p.len

            while (i < lim) {
                var code = read8(p.buf, pos++)
                if (code >= 128) {
                    val dec = code - 128
                    val uid = dataCP[dec]
                    code = uid.code
                }

                p.buf[j++] = (code and 255).toByte()
                p.buf[j++] = (code shr 8).toByte()
                ++i
            }
        }
    }

    companion object {
        val instance = Cp1252Decoder()
    }
}
