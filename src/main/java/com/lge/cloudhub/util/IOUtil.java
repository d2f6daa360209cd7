/*
 * Static stream helpers that read a whole text stream into a String, pump bytes from one stream to
 * another, and close a resource while ignoring errors. Only closeSilently closes anything. The
 * other two print failures and return null or 0 instead of throwing.
 */
package com.lge.cloudhub.util;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;

public class IOUtil {

    public static String toString(InputStream is) {
        try {
            if (null == is) {
                throw new Exception("Invalid stream");
            }

            StringBuffer output = new StringBuffer();

            // Uses the platform default charset. readLine drops each line terminator and the loop
            // re-adds "\n", so "\r\n" comes back as "\n" and a final unterminated line gains one.
            BufferedReader reader = new BufferedReader(new InputStreamReader(is));

            String line = "";
            while ((line = reader.readLine()) != null) {
                output.append(line);
                output.append("\n");
            }

            return output.toString();

        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static int copy(InputStream input, OutputStream output) {
        try {
            // The 1 MiB buffer is reused for every chunk. The caller keeps ownership of both
            // streams, and they are flushed but never closed here.
            byte[] buffer = new byte[1024 * 1024];
            int len = 0;

            if (input == null || output == null) {
                throw new Exception("Invalid stream");
            }

            int totalCopied = 0;
            while ((len = input.read(buffer, 0, buffer.length)) > 0) {
                output.write(buffer, 0, len);
                totalCopied += len;
            }
            output.flush();

            return totalCopied;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Both a null argument and an exception from close() end quietly, so this fits finally blocks.
     */
    public static void closeSilently(Closeable cleanup) {
        try {
            if (cleanup != null) {
                cleanup.close();
            }
        } catch (Exception t) {
        }
    }
}
