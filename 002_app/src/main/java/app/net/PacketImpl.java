package app.net;

import java.nio.Buffer;
import java.nio.ByteBuffer;

public class PacketImpl implements Packet {
	
	/**
	 * The packet header contains the following data, by byte index:
	 * 
	 * byte 0..7 => sequence number as long, byte 8 => version number, byte 9 =>
	 * reserved, byte 10 => kind, byte 11 => flags, byte 12..15 => length of
	 * the body as int. The body holds the application data.
	 */

	//meta data 
	public byte kind = 0;
	public byte flags = 0;

	//read into both header and body parts of the payload
	public ByteBuffer[] parts = null;
	
	//size of the data in the body ByteBuffer
	public int length = 0;
	
	//ByteBuffer used to contain just the packet header
	public ByteBuffer header = null;
	
	//ByteBuffer used to contain just the packet body
	public ByteBuffer body = null;

	public byte version = 1;
	public byte reserved = 0;
	public long sequence = -1;
	

	/**
	 * creates a new packet
	 * 
	 * @param dataBufferSize
	 *            the size to allocate for the body, excluding the header
	 * @throws IllegalArgumentException
	 *            if the buffers cannot be allocated
	 */
	public PacketImpl(int dataBufferSize) throws IllegalArgumentException {

		try {
			//packet header
			header = ByteBuffer.allocate(16);
			//packet body
			body = ByteBuffer.allocate(dataBufferSize);
		} 
		catch (OutOfMemoryError er) {
			// PacketPool.acquire catches this and then falls back to waiting for a released
			// packet.
			throw new IllegalArgumentException(er.getLocalizedMessage());
		}

		//scatter / gather ByteBuffer[]
		parts = new ByteBuffer[2];
		// Header first, then body, so scatter reads and gather writes follow the wire order.
		parts[0] = header;
		parts[1] = body;
	}

	/**
	 * return the ByteBuffer holding the body of this packet. 
	 */
	@Override
	public ByteBuffer getBuffer() {
		return this.body;
	}

	/**
	 * Afterwards getBuffer returns null, and reset and remaining cannot be used. PacketPool calls
	 * this only on packets taken from its free queue.
	 */
	public void release() {
		this.header = null;
		this.body = null;
		
	}

	/**
	 * Fills the 16 big-endian header bytes as 8+1+1+1+1+4, then flips for writing. Example:
	 * frameSize 100 puts 100 in bytes 12..15; the body is untouched.
	 */
	public void writeHeader(byte kind, byte flags, long sequence, int frameSize) {
		this.kind = kind;
		this.flags = flags;
		this.sequence = sequence;
		this.length = frameSize;

		((Buffer) header).clear();
		
		//the sequence number
		header.putLong(this.sequence);
		
		//the protocol version
		header.put(this.version);
		
		//reserved
		header.put(this.reserved);
		
		//the frame kind
		header.put(this.kind);
		
		//the frame flags
		header.put(this.flags);
			
		//the frame size
		header.putInt(this.length);
		((Buffer) header).flip();
	}

	/**
	 * returns the header and body buffers for scatter / gather I/O
	 * @return ByteBuffer[]
	 */
	public ByteBuffer[] getParts()
	{
		return this.parts;
	}

	public int getLength() {
		return this.length;
	}

	public byte getVersion() {
		return this.version;
	}

	public byte getReserved() {
		return this.reserved;
	}

	public long getSequence() {
		return this.sequence;
	}

	public byte getKind() {
		return this.kind;
	}

	/**
	 * Expects the header to have just been filled by a read. flip rewinds it so fields come back
	 * in writeHeader order. A received version replaces the default 1 until reset.
	 */
	public void readHeader() {
		((Buffer) header).flip();
		
		this.sequence = header.getLong();
		this.version = header.get();
		this.reserved = header.get();
		this.kind = header.get();
		this.flags = header.get();
		this.length = header.getInt();
	}

	/**
	 * reset the packet for reuse
	 */
	public void reset() {
		// non-application fields
		this.version = 1;
		this.reserved = 0;
		this.kind = 0;
		this.flags = 0;
		this.length = 0;
		this.sequence = -1;

		//reset the header & packet payload ByteBuffers
		((Buffer) header).clear();
		((Buffer) body).clear();
	}

	/**
	 * Bytes left to transfer across both parts; for example, 4 header bytes plus 100 body bytes
	 * gives 104.
	 */
	public int remaining() {
		return this.body.remaining()+this.header.remaining();
	}
}
