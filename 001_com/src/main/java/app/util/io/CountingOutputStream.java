package app.util.io;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * OutputStream wrapper which counts the number of bytes written through it.
 * 
 */
public class CountingOutputStream extends FilterOutputStream {
    private long count = 0;

    /**
     * Creates a counting output stream that wraps the base stream.
     * @param base The base output stream to wrap.
     */
    public CountingOutputStream(OutputStream base) {
        super(base);
    }
    
    @Override
	public void write(int b) throws IOException {
		out.write(b);
        addCount(1);
	}

	@Override
	public void write(byte[] b) throws IOException {
		write(b, 0, b.length); // counted by the ranged write
	}

	@Override
	public void write(byte[] b, int off, int len) throws IOException {
		// The whole range goes to the wrapped stream in one call; the count grows only after the
		// write returns, so a failed write is not counted.
		out.write(b, off, len);
        addCount(len);
	}

	/**
     * Adds to the byte count.
     * If count is -1, has no effect.
     * @param count The number of bytes written.
     */
    protected void addCount(long count) {
        // A count of -1 is ignored rather than subtracted.
        if (count != -1) {
            this.count += count;
        }
    }

    /**
     * Returns the number of bytes written so far.
     * @return The byte count.
     */
    public long getCount() {
        return count;
    }
}
