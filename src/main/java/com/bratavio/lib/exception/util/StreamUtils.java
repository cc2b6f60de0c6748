/*
 * Copies an input stream to an output stream in chunks and closes both, whether the copy succeeds
 * or fails. Any failure is rethrown unchanged through sneakyThrow, so callers need no throws
 * clause even for checked exceptions.
 */
package com.bratavio.lib.exception.util;

import java.io.InputStream;
import java.io.OutputStream;

public class StreamUtils {

    public static void copy(InputStream is, OutputStream os) {
        copy(is, os, 256*1024);
    }

    public static void copy(InputStream is, OutputStream os, int buffer_size) {
        int readLen;
        byte[] buffer;

        try {

            int bufferAvailable = is.available();
            // Sizing example with the 256 KiB default: 1000 bytes available gives a 1000-byte
            // buffer, 0 available keeps 262144, and 500000 available is capped at 262144.
            buffer_size = ((bufferAvailable == 0) ? buffer_size: (bufferAvailable > buffer_size ? buffer_size : bufferAvailable));

            buffer = new byte[buffer_size];
            readLen = is.read(buffer);

            while (readLen != -1) {
                os.write(buffer, 0, readLen);
                readLen = is.read(buffer);
            }

            is.close();

            os.close();

        } catch (final Throwable e) {
            sneakyThrow(e);
        } finally {
            // Closing again after a successful copy is harmless here, because errors from these
            // second closes are ignored.
            try { is.close(); } catch (final Throwable ignored) { }
            try { os.close(); } catch (final Throwable ignored) { }
        }
    }

    // Rethrows any throwable without declaring it
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t)
            throws T {
        throw (T) t;
    }
}
