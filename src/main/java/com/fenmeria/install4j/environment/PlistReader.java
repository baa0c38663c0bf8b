/*
 * Reads a plist file with the platform default charset and hands parsing to InfoPlistParser. The
 * reader is closed in every case, and a failure while closing is ignored so that it does not hide
 * the parse result or its exception.
 */
package com.fenmeria.install4j.environment;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;

public final class PlistReader {
    private static PlistDict parsePlist(final Reader reader) throws IOException {
        return InfoPlistParser.readPlist(reader);
    }

    public static PlistDict readPlist(final File file) throws IOException {
        final Reader reader = new FileReader(file);
        try {
            return parsePlist(reader);
        } finally {
            try {
                reader.close();
            } catch (final IOException ex) {
            }
        }
    }
}
