package a.a.a.a.a.a;

import org.apache.commons.compress.archivers.tar.TarArchiveEntry;
import org.apache.commons.compress.archivers.tar.TarArchiveInputStream;

import java.io.IOException;
import java.io.InputStream;

/**
 * Tar reader over commons-compress; read() returns the data of the current entry.
 */
public class b extends TarArchiveInputStream {
    public b(InputStream in) {
        super(in);
    }

    /**
     * The next entry, or null at the end of the archive.
     */
    public a_2 b() throws IOException {
        TarArchiveEntry entry = getNextEntry();
        return entry == null ? null : new a_2(entry);
    }
}
