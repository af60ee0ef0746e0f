// Stand-in for epublib's Resource: one file of the book, held in memory or read from the EPUB zip when asked.
package nl.siegmann.epublib.domain;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class Resource {

    private final String href;
    private final String encoding;
    private final byte[] data;
    private final String zipPath;
    private final String entryName;

    /** A resource whose bytes are already read. href is relative to the OPF folder. */
    public Resource(String href, byte[] data, String encoding) {
        this(href, data, encoding, null, null);
    }

    /** A lazy resource: its bytes are read from entryName of the zip at zipPath on each use. */
    public Resource(String href, String zipPath, String entryName, String encoding) {
        this(href, null, encoding, zipPath, entryName);
    }

    private Resource(String href, byte[] data, String encoding, String zipPath, String entryName) {
        this.href = href;
        this.data = data;
        this.encoding = encoding;
        this.zipPath = zipPath;
        this.entryName = entryName;
    }

    public String getHref() {
        return href;
    }

    /** The content as text in the book's encoding. */
    public Reader getReader() throws IOException {
        return new InputStreamReader(new ByteArrayInputStream(getData()), encoding);
    }

    private byte[] getData() throws IOException {
        if (data != null) {
            return data;
        }
        try (ZipFile zip = new ZipFile(zipPath)) {
            ZipEntry entry = zip.getEntry(entryName);
            if (entry == null) {
                throw new IOException("Recurso ausente no EPUB: " + entryName);
            }
            try (InputStream in = zip.getInputStream(entry)) {
                return readAll(in);
            }
        }
    }

    /** Reads the stream to its end. */
    public static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
