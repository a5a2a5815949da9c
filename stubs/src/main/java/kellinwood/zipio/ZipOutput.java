// Stand-in for kellinwood zipsigner's ZipOutput (kellinwood zipio), which is not served here.
// Writes a zip entry by entry: write(entry) starts the entry (its header), then writeBytes gives
// its content; the next write or close ends it.
package kellinwood.zipio;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ZipOutput {

    private final ZipOutputStream out;
    private boolean entryOpen;

    public ZipOutput(File outputFile) throws IOException {
        out = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(outputFile)));
    }

    public void write(ZioEntry entry) throws IOException {
        closeEntry();
        ZipEntry zipEntry = new ZipEntry(entry.getName());
        zipEntry.setTime(entry.getTime() > 0 ? entry.getTime() : System.currentTimeMillis());
        if (entry.getCompression() == ZipEntry.STORED) {
            // A stored entry carries its size and CRC in its header; the bytes written must match.
            byte[] data = entry.getData();
            CRC32 crc = new CRC32();
            crc.update(data);
            zipEntry.setMethod(ZipEntry.STORED);
            zipEntry.setSize(data.length);
            zipEntry.setCompressedSize(data.length);
            zipEntry.setCrc(crc.getValue());
        } else {
            zipEntry.setMethod(ZipEntry.DEFLATED);
        }
        out.putNextEntry(zipEntry);
        entryOpen = true;
    }

    public void writeBytes(byte[] value, int offset, int length) throws IOException {
        if (!entryOpen) {
            throw new IOException("No entry started: call write(ZioEntry) first");
        }
        out.write(value, offset, length);
    }

    public void close() throws IOException {
        closeEntry();
        out.close();
    }

    private void closeEntry() throws IOException {
        if (entryOpen) {
            out.closeEntry();
            entryOpen = false;
        }
    }
}
