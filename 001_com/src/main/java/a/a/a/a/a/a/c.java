package a.a.a.a.a.a;

import org.apache.commons.compress.archivers.tar.TarArchiveOutputStream;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Tar writer over commons-compress.
 */
public class c extends TarArchiveOutputStream {
    public c(OutputStream out) {
        super(out);
    }

    /**
     * Long name mode, as TarArchiveOutputStream numbers it (2 is GNU long names).
     */
    public void a(int longFileMode) {
        setLongFileMode(longFileMode);
    }

    public void a(a_2 entry) throws IOException {
        putArchiveEntry(entry.entry);
    }

    public void b() throws IOException {
        closeArchiveEntry();
    }
}
