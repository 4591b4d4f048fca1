package a.a.a.a.a.a;

import org.apache.commons.compress.archivers.tar.TarArchiveEntry;

/**
 * One tar entry; hands on to commons-compress's TarArchiveEntry.
 */
public class a_2 {
    final TarArchiveEntry entry;

    public a_2(String name) {
        this(new TarArchiveEntry(name));
    }

    a_2(TarArchiveEntry entry) {
        this.entry = entry;
    }

    public String a() {
        return entry.getName();
    }

    public void a(int mode) {
        entry.setMode(mode);
    }

    public void b(long size) {
        entry.setSize(size);
    }

    public int f() {
        return entry.getMode();
    }

    public boolean n() {
        return entry.isDirectory();
    }
}
