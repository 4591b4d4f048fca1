/*
 * Receives incoming byte arrays; Transport.setListener takes one of these as its receiver.
 */
package app.transport;

public interface DataListener {
	void onData(byte[] bytes);
}
