/*
 * Contract for reading every entry of a zip stream through a reader callback, and for zipping a
 * stream of entities while returning written entry names.
 */
package com.bm.xchange.toolkit.io.zip;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.stream.Stream;

public interface ZipProcessor {

  void extract(InputStream zipFile, EntryReader entryReader) throws IOException;

  <T> List<String> archive(OutputStream outputStream, Stream<T> entities, EntryWriter<T> entryWriter) throws IOException;

}
