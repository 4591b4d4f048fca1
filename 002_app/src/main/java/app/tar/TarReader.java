/*
 * Adds nothing to TarArchiveInputStream; it gives the commons-compress reader this app's name and
 * is built over any input stream.
 */
package app.tar;

import org.apache.commons.compress.archivers.tar.TarArchiveInputStream;

import java.io.InputStream;

/**
 * Reads a tar archive entry by entry (commons-compress): getNextTarEntry() moves to the next
 * entry and read() gives that entry's bytes.
 */
public class TarReader extends TarArchiveInputStream {
    public TarReader(InputStream in) {
        super(in);
    }
}
