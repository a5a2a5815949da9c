// Stand-in for kellinwood zipsigner's ZipInput (kellinwood zipio), which is not served here.
// Reads a whole zip into memory: its entries by path, in the zip's order, in a map the caller may
// change (putting an entry under an existing path replaces that file).
package kellinwood.zipio;

import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ZipInput {

    private final Map<String, ZioEntry> entries = new LinkedHashMap<String, ZioEntry>();

    private ZipInput() {
    }

    public static ZipInput read(String filename) throws IOException {
        ZipInput input = new ZipInput();
        ZipFile zip = new ZipFile(filename);
        try {
            Enumeration<? extends ZipEntry> zipEntries = zip.entries();
            while (zipEntries.hasMoreElements()) {
                ZipEntry zipEntry = zipEntries.nextElement();
                InputStream in = zip.getInputStream(zipEntry);
                byte[] data;
                try {
                    data = ZioEntry.readAll(in);
                } finally {
                    in.close();
                }
                input.entries.put(zipEntry.getName(),
                        new ZioEntry(zipEntry.getName(), data, zipEntry.getMethod(), zipEntry.getTime()));
            }
        } finally {
            zip.close();
        }
        return input;
    }

    public Map<String, ZioEntry> getEntries() {
        return entries;
    }
}
