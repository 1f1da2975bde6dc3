/*
 * Callback that ZipProcessorImpl.extract calls once per archive entry, with directories and files
 * handled separately.
 */
package com.bm.xchange.toolkit.io.zip;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;

public interface EntryReader {
    void readDirectory(ZipEntry zipEntry) throws IOException;
    void readFile(InputStream inputStream, ZipEntry zipEntry) throws IOException;
}
