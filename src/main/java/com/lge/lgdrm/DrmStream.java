package com.lge.lgdrm;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;

/**
 * @brief This class provides a system for accessing DRM'ed underlying media
 * files. Each of the public methods are either similarly named or have
 * similar functionality as their java.io.InputStream's non native methods.
 */
public final class DrmStream extends InputStream {
    /**
     * @brief Log Tag.
     */
    private static final String TAG = "DrmStream";
    /**
     * @brief Filename to read.
     */
    protected String filename;
    /**
     * @brief System given unique handle to access Native(OS) resource.
     */
    private int nativeHandle;
    /**
     * @brief Buffer used when reading a single byte.
     */
    private byte[] singleByte = new byte[1];

    /**
     * @brief Default constructor is defined private to not allow user to
     * instantiate an object of this class directly.
     */
    @SuppressWarnings("unused")
    private DrmStream() {
    }

    /**
     * @brief Creates a stream for the given file and native handle. An
     * invalid file name or handle leaves the stream unopened.
     */
    protected DrmStream(String filename, int handle) {
        if (filename == null) {
            Log.e(TAG, "DrmStream() : Invalid file name");
            return;
        }
        if (handle == 0) {
            Log.e(TAG, "DrmStream() : Invalid native handle");
            return;
        }
        // These fields are set only when both arguments pass. Otherwise the handle stays 0 and
        // every I/O method throws.
        this.filename = filename;
        this.nativeHandle = handle;
    }

    /**
     * @brief Gets the path of the file that is open.
     */
    public String getPath() {
        return filename;
    }

    /**
     * @brief Gets the number of bytes that can be read from the opened file.
     */
    public int available() throws IOException {
        if (nativeHandle == 0) {
            throw new IOException("File was not opened properly");
        }
        return nativeAvailable(nativeHandle);
    }

    /**
     * @brief Closes the file and releases the associated system resources.
     */
    public void close() throws IOException {
        if (nativeHandle == 0) {
            throw new IOException("File was not opened properly");
        }

        nativeClose(nativeHandle);
        // Clearing the handle makes a second close, or any later read, skip or available, throw
        // instead of reaching native code with a stale handle.
        nativeHandle = 0;
    }

    /**
     * @brief mark method is not supported by DrmStream.
     */
    public synchronized void mark(int readlimit) {
    }

    /**
     * @brief markSupported method returns false as DrmStream does not support
     * mark.
     */
    public boolean markSupported() {
        return false;
    }

    /**
     * @brief reset method is not supported by DrmStream. The native handle is
     * released and an IOException is always thrown.
     */
    public synchronized void reset() throws IOException {
        if (nativeHandle != 0) {
            nativeClose(nativeHandle);
            // The stream ends up closed, so every call after reset throws.
            nativeHandle = 0;
        }
        throw new IOException();
    }

    /**
     * @brief read method reads a single byte from a file and returns it. If
     * EOF is reached, -1 is returned.
     */
    public int read() throws IOException {
        if (nativeHandle == 0) {
            throw new IOException("File was not opened properly");
        }
        if (read(singleByte, 0, 1) == -1) {
            return -1;
        }

        // The mask keeps the result in 0..255, so a stored byte of -1 comes back as 255 and is not
        // mistaken for EOF.
        return singleByte[0] & 0xff;
    }

    /**
     * @brief read method reads bytes of b.length size from a file and returns
     * the number of actual bytes read. If EOF is reached, -1 is returned.
     */
    public int read(byte[] b) throws IOException {
        if (nativeHandle == 0) {
            throw new IOException("File was not opened properly");
        }
        return read(b, 0, b.length);
    }

    /**
     * @brief read method reads bytes of len size from a file into b from an
     * offset. Returns the actual number of bytes read. If EOF is reached, -1
     * is returned.
     */
    public int read(byte[] b, int offset, int len) throws IOException {
        if (nativeHandle == 0) {
            throw new IOException("File was not opened properly");
        }
        if (b == null) {
            throw new NullPointerException("parameter b is NULL");
        }
        // Both signs are tested at once, since the OR is negative if either value is. Comparing
        // against b.length - offset avoids the overflow that offset + len could hit. For example,
        // offset 2, len 5 and length 6 throws, because 5 > 4.
        if ((offset | len) < 0 || len > b.length - offset) {
            throw new ArrayIndexOutOfBoundsException();
        }

        int bytesRead;
        bytesRead = nativeRead(nativeHandle, b, offset, len);

        // A native count of 0 is reported as -1, following the InputStream EOF convention.
        if (bytesRead == 0) {
            /* EOF has been reached */
            return -1;
        }
        else if (bytesRead < 0) {
            /* Error occurred in native code. close() is called here
             in order to release the native resources. */
            this.close();
            // After the close above, the handle is 0, so any later call on this stream throws the
            // "not opened" IOException.
            throw new IOException();
        }

        return bytesRead;
    }

    /**
     * @brief skip method is used to skip over and discard a specified number
     * of bytes from the file. Returns the number of bytes skipped.
     */
    public long skip(long n) throws IOException {
        long retValue = 0;

        if (nativeHandle == 0) {
            throw new IOException("File was not opened properly");
        }
        // Zero or negative counts return 0 without a native call.
        if (n <= 0) {
            return retValue;
        }

        retValue = nativeSkip(nativeHandle, n);
        return retValue;
    }

    private native int nativeRead(int h, byte[] b, int off, int len);

    private native void nativeClose(int h);

    private native int nativeAvailable(int h);

    private native long nativeSkip(int h, long n);
}
