/*
 * Callback that maps each entity to an optional zip entry and writes that entry's bytes during
 * archiving.
 */
package com.bm.xchange.toolkit.io.zip;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Optional;
import java.util.zip.ZipEntry;

public interface EntryWriter<T> {
    Optional<ZipEntry> createEntry(T entity) throws IOException;
    void writeFile(OutputStream outputStream, ZipEntry zipEntry, T entity) throws IOException;
}
