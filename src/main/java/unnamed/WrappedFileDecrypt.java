/*
 * Adapts a decryptor of the other AlFileDecrypt type to the one the book engine options accept,
 * forwarding each call to the wrapped object.
 */
package unnamed;

import android.support.annotation.NonNull;

import com.obrovex.engbookv1.forpublic.AlFileDecrypt;

class WrappedFileDecrypt extends AlFileDecrypt {
    private final com.obrovex.engbook.forpublic.AlFileDecrypt wrapped;

    WrappedFileDecrypt(@NonNull com.obrovex.engbook.forpublic.AlFileDecrypt wrapped) {
        size = 0;
        this.wrapped = wrapped;
    }

    @Override
    public int realOpen(String filename) {
        final int result = wrapped.realOpen(filename);
        if (result == 0) {
            // The size is copied only after a successful open (result 0), so it stays 0 otherwise.
            size = wrapped.getSize();
        }
        return result;
    }

    @Override
    public void close() {
        wrapped.close();
    }

    @Override
    public int read(byte[] dst, int dstOffset, int byteCount) {
        // Seeks to the base class's current pos before each read, so the wrapped decryptor follows
        // the position this object keeps.
        wrapped.seek(pos);
        return wrapped.read(dst, dstOffset, byteCount);
    }

    @Override
    public String getOutFileExt() {
        return wrapped.getOutFileExt();
    }
}
