/*
 * Shows a command-line caller of ZipClasses.zipProcessor that zips a folder tree into a file or
 * unzips a file into a folder. For zipping, an anonymous EntryWriter turns each path from
 * Files.walk into a ZipEntry and copies file bytes, and the returned entry names are printed. For
 * unzipping, an anonymous EntryReader recreates folders and files under the target folder and
 * prints each entry name.
 */
import com.bm.xchange.toolkit.io.zip.EntryReader;
import com.bm.xchange.toolkit.io.zip.EntryWriter;
import com.bm.xchange.toolkit.io.zip.ZipClasses;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Optional;
import java.util.zip.ZipEntry;

/** Plays a caller's part: zips a folder into a file, or unzips a file into a folder. */
public class ZipExample {

    public static void main(String[] args) throws IOException {
        // Both modes need exactly three arguments; anything else prints the usage line and returns
        // normally.
        if (args.length == 3 && args[0].equals("archive")) {
            archive(Paths.get(args[1]), Paths.get(args[2]));
        } else if (args.length == 3 && args[0].equals("extract")) {
            extract(Paths.get(args[1]), Paths.get(args[2]));
        } else {
            System.err.println("usage: ZipExample archive DIR FILE.zip | extract FILE.zip DIR");
        }
    }

    private static void archive(Path dir, Path zipFile) throws IOException {
        EntryWriter<Path> writer = new EntryWriter<Path>() {
            @Override
            public Optional<ZipEntry> createEntry(Path path) {
                // Files.walk yields the root folder itself, which has no name relative to itself,
                // so it gets no entry.
                if (path.equals(dir)) {
                    return Optional.empty();
                }
                // Relativizing and swapping the platform separator for "/" gives portable entry
                // names: walking /tmp/d gives /tmp/d/sub/a.txt as "sub/a.txt", and the folder
                // /tmp/d/sub becomes "sub/" once the trailing slash is added.
                String name = dir.relativize(path).toString().replace(path.getFileSystem().getSeparator(), "/");
                return Optional.of(new ZipEntry(Files.isDirectory(path) ? name + "/" : name));
            }

            @Override
            public void writeFile(OutputStream outputStream, ZipEntry zipEntry, Path path) throws IOException {
                Files.copy(path, outputStream);
            }
        };
        for (String name : ZipClasses.zipProcessor.archive(Files.newOutputStream(zipFile), Files.walk(dir), writer)) {
            System.out.println(name);
        }
    }

    private static void extract(Path zipFile, Path dir) throws IOException {
        ZipClasses.zipProcessor.extract(Files.newInputStream(zipFile), new EntryReader() {
            @Override
            public void readDirectory(ZipEntry zipEntry) throws IOException {
                // Entry names are resolved under the target folder, and createDirectories
                // tolerates a folder that already exists.
                Files.createDirectories(dir.resolve(zipEntry.getName()));
                System.out.println(zipEntry.getName());
            }

            @Override
            public void readFile(InputStream inputStream, ZipEntry zipEntry) throws IOException {
                Path file = dir.resolve(zipEntry.getName());
                // With a relative target such as ".", the resolved path "./b.txt" has parent "."
                // and a bare name would have none, so the absolute form keeps getParent from being
                // null; parents are created in case no folder entry came first.
                Files.createDirectories(file.toAbsolutePath().getParent());
                // Files.copy without options fails if the file already exists.
                Files.copy(inputStream, file);
                System.out.println(zipEntry.getName());
            }
        });
    }
}
