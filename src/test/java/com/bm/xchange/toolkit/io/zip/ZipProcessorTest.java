/*
 * Tests ZipClasses.zipProcessor against in-memory streams: archiving a stream of names through an
 * EntryWriter, extracting an archive through an EntryReader, and how failures surface. One shared
 * closed flag is set by both the output buffer and the input streams built by zip(), so each test
 * can check that the processor closed the stream it was given. The reader records each call in
 * calls, which the extract test compares in order.
 */
package com.bm.xchange.toolkit.io.zip;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.stream.Collectors;
import java.util.stream.IntStream;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;
import org.junit.Test;

public class ZipProcessorTest {

    private final AtomicBoolean closed = new AtomicBoolean();

    /**
     * Overriding close only records the call, so the bytes stay readable afterwards through
     * toByteArray.
     */
    private final ByteArrayOutputStream out = new ByteArrayOutputStream() {
        @Override
        public void close() {
            closed.set(true);
        }
    };

    private final EntryWriter<String> writer = new EntryWriter<String>() {
        @Override
        public Optional<ZipEntry> createEntry(String name) {
            // The name "skip" makes createEntry return empty, so that item must be left out of the
            // archive and of the returned names.
            return name.equals("skip") ? Optional.empty() : Optional.of(new ZipEntry(name));
        }

        @Override
        public void writeFile(OutputStream outputStream, ZipEntry zipEntry, String name) throws IOException {
            outputStream.write(name.getBytes(UTF_8));
        }
    };

    private final List<String> calls = new ArrayList<>();

    private final IOException failure = new IOException("reader failed");

    private final EntryReader reader = new EntryReader() {
        @Override
        public void readDirectory(ZipEntry zipEntry) {
            calls.add(zipEntry.getName());
        }

        @Override
        public void readFile(InputStream inputStream, ZipEntry zipEntry) throws IOException {
            // Throwing this one shared instance lets the failure test check that the exact
            // exception reaches the caller.
            if (zipEntry.getName().equals("fail")) {
                throw failure;
            }
            // Reads only the first byte of dir/a.txt.
            final boolean part = zipEntry.getName().equals("dir/a.txt");
            calls.add(zipEntry.getName() + "=" + (part ? (char) inputStream.read() : read(inputStream)));
        }
    };

    /**
     * Builds an archive in memory where each file's content is its own name and names ending in
     * "/" get no bytes, then returns it as a stream whose close sets the shared flag.
     */
    private InputStream zip(String... names) throws IOException {
        final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zos = new ZipOutputStream(bytes)) {
            for (String name : names) {
                zos.putNextEntry(new ZipEntry(name));
                zos.write(name.endsWith("/") ? new byte[0] : name.getBytes(UTF_8));
            }
        }
        return new ByteArrayInputStream(bytes.toByteArray()) {
            @Override
            public void close() {
                closed.set(true);
            }
        };
    }

    private static String read(InputStream in) throws IOException {
        final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        for (int b; (b = in.read()) >= 0; ) {
            bytes.write(b);
        }
        return bytes.toString("UTF-8");
    }

    private static Stream<String> entities() {
        // Yields 30 names: index 0 is "dir/", index 5 is "skip", and the rest are "dir/1" through
        // "dir/29", except "dir/5".
        return IntStream.range(0, 30).mapToObj(i -> i == 0 ? "dir/" : i == 5 ? "skip" : "dir/" + i);
    }

    @Test
    public void archiveWritesEntriesInStreamOrderAndClosesStreams() throws IOException {
        final AtomicBoolean entitiesClosed = new AtomicBoolean();
        // The stream is parallel, yet the expected list is in encounter order, so the processor
        // must keep stream order; onClose checks that it closes the stream.
        final List<String> names = ZipClasses.zipProcessor.archive(out,
                entities().parallel().onClose(() -> entitiesClosed.set(true)), writer);

        // The expected list holds the 29 names left after removing "skip".
        final List<String> expected = entities().filter(name -> !name.equals("skip")).collect(Collectors.toList());
        assertEquals(expected, names);
        assertTrue(closed.get());
        assertTrue(entitiesClosed.get());
        final List<String> readBack = new ArrayList<>();
        try (ZipInputStream zis = new ZipInputStream(new ByteArrayInputStream(out.toByteArray()))) {
            for (ZipEntry entry; (entry = zis.getNextEntry()) != null; ) {
                readBack.add(entry.getName());
                // Folder entries must read back empty, and file entries must hold their own name
                // as written by the writer.
                assertEquals(entry.isDirectory() ? "" : entry.getName(), read(zis));
            }
        }
        assertEquals(expected, readBack);
    }

    @Test
    public void extractHandsEachEntryToTheReaderAndSkipsUnreadBytes() throws IOException {
        // The reader takes only the first byte of "dir/a.txt", giving "d"; "b.txt" must still read
        // as "b.txt", which shows the processor skips the unread rest of an entry.
        ZipClasses.zipProcessor.extract(zip("dir/", "dir/a.txt", "b.txt"), reader);

        assertEquals(Arrays.asList("dir/", "dir/a.txt=d", "b.txt=b.txt"), calls);
        assertTrue(closed.get());
    }

    @Test
    public void failuresComeOutAsIOExceptionsWithTheStreamClosed() throws IOException {
        // Two entries named "a" make ZipOutputStream throw ZipException, a subclass of
        // IOException, for the duplicate name.
        assertThrows(IOException.class, () -> ZipClasses.zipProcessor.archive(out, Stream.of("a", "a"), writer));
        // getAndSet clears the flag so the extract half can check closing on its own.
        assertTrue(closed.getAndSet(false));

        final InputStream in = zip("fail");
        // assertSame shows the reader's exception is passed on as is, not wrapped.
        assertSame(failure, assertThrows(IOException.class, () -> ZipClasses.zipProcessor.extract(in, reader)));
        assertTrue(closed.get());
    }
}
