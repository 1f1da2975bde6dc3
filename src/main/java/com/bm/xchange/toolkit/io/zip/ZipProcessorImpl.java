/*
 * Streams zip archives in and out through caller callbacks: extract hands each entry to an
 * EntryReader, and archive feeds each entity to an EntryWriter and collects entry names. Stream
 * lambdas cannot throw checked exceptions, so the per-entry helpers wrap IOException and the
 * public methods unwrap it.
 */
package com.bm.xchange.toolkit.io.zip;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public class ZipProcessorImpl implements ZipProcessor {

  @Override
  public void extract(InputStream inputStream, EntryReader entryReader) throws IOException {
      // Closing the ZipInputStream also closes the caller's input stream.
      try (final ZipInputStream zis = new ZipInputStream(new BufferedInputStream(inputStream))) {
          ZipEntry zipEntry = zis.getNextEntry();
          while (zipEntry != null) {
              readZipEntry(zis, zipEntry, entryReader);
              zipEntry = zis.getNextEntry();
          }
      } catch (UncheckedIOException e) {
          // Restores the checked IOException that readZipEntry wrapped.
          throw e.getCause();
      }
  }

    @Override
    public <T> List<String> archive(OutputStream outputStream, Stream<T> entities, EntryWriter<T> entryWriter) throws IOException {
        final List<String> fileNames = new ArrayList<>();
        // Closing the ZipOutputStream finishes the archive and closes the caller's output stream.
        try (Stream<T> stream = entities;
             final ZipOutputStream zos = new ZipOutputStream(new BufferedOutputStream(outputStream)))
        {
            // forEachOrdered keeps entry order equal to encounter order, even for a parallel
            // stream.
            stream.forEachOrdered(entity -> writeZipEntry(zos, entity, entryWriter, fileNames));
        } catch (UncheckedIOException e) {
            throw e.getCause();
        }

        return fileNames;
    }

    private void readZipEntry(ZipInputStream zis, ZipEntry zipEntry, EntryReader entryReader) throws UncheckedIOException {
        try {
            try {
                if (zipEntry.isDirectory()) {
                    entryReader.readDirectory(zipEntry);
                } else {
                    // The reader receives the ZipInputStream itself, which yields only the current
                    // entry's bytes.
                    entryReader.readFile(zis, zipEntry);
                }
            } finally {
                // closeEntry skips bytes the reader left unread, so getNextEntry resumes at the
                // next entry.
                zis.closeEntry();
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private <T> void writeZipEntry(ZipOutputStream zos, T entity, EntryWriter<T> entryWriter, List<String> fileNames) throws UncheckedIOException {
        try {
            final Optional<ZipEntry> entryOpt = entryWriter.createEntry(entity);
            // An empty Optional skips the entity: no entry is written and no name recorded.
            if (!entryOpt.isPresent()) {
                return;
            }

            final ZipEntry zipEntry = entryOpt.get();
            zos.putNextEntry(zipEntry);
            // A duplicate name makes putNextEntry throw a ZipException, so that name is never
            // recorded.
            fileNames.add(zipEntry.getName());
            try {
                if (!zipEntry.isDirectory()) {
                    entryWriter.writeFile(zos, zipEntry, entity);
                }
            } finally {
                // Runs even when writeFile throws, so the entry is always closed.
                zos.closeEntry();
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
