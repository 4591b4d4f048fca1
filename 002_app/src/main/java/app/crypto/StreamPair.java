/*
 * Bundles an input and an output stream so both travel as one argument, as
 * RsaFileEncryptor.decryptFile uses it; fields stay public and mutable.
 */
package app.crypto;

import java.io.InputStream;
import java.io.OutputStream;

public class StreamPair {

    public InputStream input;
    public OutputStream output;

    public StreamPair(InputStream input, OutputStream output) {
        this.input = input;
        this.output = output;
    }

    public InputStream getInput() {
        return input;
    }

    public OutputStream getOutput() {
        return output;
    }
}
