/*
 * Runs a tagged packet session over a non-blocking socket channel. Outgoing packets get a tag and
 * wait in waitingPackets until drainRateLimited admits them to txPackets, throttled when a weight
 * is set. writeSocket then sends them, and sent data packets wait in waitAckPackets until a
 * cumulative ack from the peer releases them; completion callbacks then fire in tag order.
 * Incoming bytes pass through a header/body state machine in readSocket to the current packet
 * handler, which is CmdHandler until a window exchange swaps in DataHandler. Timer threads for the
 * watchdog and the rate wakeup read the same pending maps as the selector thread.
 */
package app.net;

import app.log.Logger2;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentSkipListMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicLong;

public class TopSession implements Session {
	private static final String LOG_PREFIX = "TopSessionImpl";

	/**
	 * Shared by all sessions; each constructor takes the current value as its sessionId and
	 * advances it.
	 */
	private static int idCounter = 0;

    private int sessionId = 0;
	private SessionMonitor controller = null;	
	private boolean selectionPaused = false;
	private SocketChannel channel = null;
	SelectionKey selectionKey = null;
	/**
	 * 0 means a receive buffer is needed, 1 is reading the header, 2 is reading the body, 3 means
	 * a full packet is ready; it persists between readSocket calls so partial reads resume where
	 * they stopped.
	 */
	private Byte readState = 0;	
	private PacketImpl readCmd = null;	
	/**
	 * Bytes attempted during the current writeSocket pass; reset at the start of each pass and
	 * compared with 262144 to yield.
	 */
	private int pendingBytes = 0;
	/**
	 * Slot left partly written on the channel; writeSocket resumes it before taking anything new.
	 */
	private PacketSlot pendingWrite = null;	
	private SessionCallback handler = null;	
	/**
	 * Tagged packets not yet admitted for sending, ordered by tag; drainRateLimited moves them
	 * into txPackets.
	 */
	private ConcurrentSkipListMap<Long, PacketSlot> waitingPackets = null;
	/**
	 * Single reusable ack slot built by handleSyncCmd; flushSync writes it directly or nextWrite
	 * picks it up later.
	 */
	private PacketSlot pendingPacket = null;		
	private ConcurrentSkipListMap<Long, PacketSlot> txPackets = null;
	/**
	 * Untagged commands, currently rate-limit weights, that nextWrite sends ahead of everything
	 * else.
	 */
	private LinkedBlockingQueue<PacketSlot> txQueue = null;	
	private PacketPool txDataPool = null;	
	private PacketPool txCmdPool = null;
	private PacketPool rxPool = null;	
	/**
	 * Written packets keyed by sequence, held until an ack with a higher sequence covers them.
	 */
	private TreeMap<Long, PacketSlot> waitAckPackets = null;	
	private int waitingCount = 0;	
	private PacketHandler packetHandler = null;
	private AtomicLong tagCounter = null;
	/**
	 * Next tag whose completion callback may fire; init sets it to 1.
	 */
	private long nextInOrderTag = 0;
	/**
	 * Every tag below this value has been acknowledged by the peer.
	 */
	private long expectedAckTag = 0;
	/**
	 * Tag the next incoming data packet must carry; the window exchange and each accepted data
	 * packet advance it by one.
	 */
	private long expectedTag = 0;
	private int txPoolSize = 0;
	private int localKernelWindow = 0;
	private int remoteWindow = 0;
	private int remoteKernelWindow = 0;
	private int remotePacketSize = 0;
	/**
	 * Throttled budget in bytes per 100 µs slot, the same unit updateRate measures in.
	 */
	private long rateLimit = 0;
	private long lastRateTime = 0;
	private long lastRateBytes = 0;
	private long lastScheduleTime = 0;
	/**
	 * Running total of bytes queued; each slot's timestamp stores the total after adding its own
	 * body, so the difference between two timestamps is the bytes queued in between.
	 */
	private long sentBytes = 0;
	private int txWeight = 100;
	private int remoteWeight = 100;
	/**
	 * Three levels of five-entry rings; each level records maxima of the level below, so the peak
	 * rate covers a growing time span.
	 */
	private int[] sampleCounts = new int[3];
    private long[][] rateSamples = new long[3][5];
    /**
     * Byte budget left over, or overdrawn when negative, from the previous drainRateLimited call.
     */
    private long carryOver = 0;
    private Timer rateTimer = null;
    private Timer socketTimer = null;
    private int socketExceptionCount = 0;
    /**
     * Completed data packets waiting until every lower tag has completed, so callbacks fire in tag
     * order.
     */
    private TreeMap<Long, PacketSlot> inOrderBuffer = null;
	
	
	public TopSession(SocketChannel channel, SessionCallback cb) {
        sessionId = idCounter++;
		init(channel, cb);
	}

	// Handles packets before the remote window has been received
	private class CmdHandler extends PacketHandler {		
		/**
		 * Accepts only ack, nop and window exchange; data kinds 0 and 1 return false and handle()
		 * releases them, so data arriving before the window exchange is dropped.
		 */
		@Override
		public boolean handleCmd(PacketImpl ins) throws IOException {
			switch (ins.getKind()) {
			case 3: // ack
				handleAckCmd(ins);
				releaseRxBuffer(ins);
				break;
			case 4: // nop
				handleNop(ins);
				releaseRxBuffer(ins);
				break;
			case 5: // window exchange
				handleRemoteWindow(ins);
				releaseRxBuffer(ins);
				// handleRemoteWindow has advanced expectedTag, so this ack tells the peer the
				// window packet was taken.
				handleSyncCmd();
				break;
			default:
				return false;
			}
			return true;
		}
	}

	/**
	 * Handler installed once the remote window is known; it adds data delivery and rate-limit
	 * commands.
	 */
	private class DataHandler extends PacketHandler {
		@Override
        public boolean handleCmd(PacketImpl ins) throws IOException {
			switch (ins.getKind()) {
			case 0:
			case 1: {
				// The receive buffer is not released here; processInOrderCmd either hands it to
				// the callback or releases it on a tag mismatch.
				processInOrderCmd(ins);
				// Every data packet, in or out of sequence, triggers an ack carrying the tag this
				// side now expects.
				handleSyncCmd();
				break;
			}
			case 3: { // ack
				handleAckCmd(ins);
				releaseRxBuffer(ins);
				break;
			}
			case 4: // nop
				handleNop(ins);
				releaseRxBuffer(ins);
				break;
			case 6: // rate limit
				handleRateLimitCmd(ins);
				releaseRxBuffer(ins);
				break; 
			// A repeated window exchange is only acked; the stored remote window values stay
			// unchanged.
			case 5: { // window exchange
				releaseRxBuffer(ins);
				handleSyncCmd();
				break;
			}
			default:
				return false;
			}

			return true;
		}
	}

	private abstract class PacketHandler {
		public abstract boolean handleCmd(PacketImpl ins) throws IOException;

        /**
         * Any packet whose version is not 1 or whose reserved field is not 0 is released unread;
         * kinds that handleCmd does not handle are released as well.
         */
        public void handle(final Packet buf) throws IOException {
			final PacketImpl ins = (PacketImpl) buf;
			if (!isPlainAck(ins)) {
				releaseRxBuffer(ins);
				return;
			}
            if (!handleCmd(ins)) {
                releaseRxBuffer(ins);
                return;
            }

		}

        /**
         * Ack and nop buffers return to the command pool as soon as they are written because no
         * reply is tracked for them; every other kind is held in waitAckPackets until
         * acknowledged.
         */
        public void onWrittenPacket(final PacketSlot cur) {
			if (cur.getPacket().getKind() == 3 
					|| cur.getPacket().getKind() == 4) {
				releaseTxCmd(cur.getPacket());
				return;
			}
			addWaitAck(cur);
		}
	}

    /**
     * Acceptance filter for every incoming packet, whatever its kind.
     */
    private boolean isPlainAck(final PacketImpl ins) {
        return ins.getVersion() == 1 && ins.getReserved() == 0;
    }
 
	private Packet allocTxCmd(long timeoutMs) {
        return txCmdPool.acquire(timeoutMs);
	}

	private void releaseTxCmd(final Packet buf) {
        txCmdPool.release(buf);
	}

	/**
	 * Waits up to 30000 ms for a receive buffer; readSocket treats a null result as an
	 * IOException.
	 */
	private Packet allocRxBuffer() {
        return rxPool.acquire(30000);
	}

	private void releaseRxBuffer(final Packet buf) {
        rxPool.release(buf);
	}

    private Packet allocTxData(long timeoutMs) {
        return txDataPool.acquire(timeoutMs);
	}

    private void releaseTxData(final Packet buf) {
        txDataPool.release(buf);
	}

	/**
	 * Nothing is transmitted; the buffer is handed back to the receive pool, the return path for
	 * packets passed to the onSend and onReceive callbacks.
	 */
	@Override
	public void send(final Packet buf) {
		releaseRxBuffer(buf);
	}

	/**
	 * Queues the buffer as kind 0 under a fresh tag; its body limit becomes the length, so the
	 * body must already be flipped.
	 */
	@Override
    public void deliver(final Packet buf) {
		if (buf == null) {
			throw new NullPointerException("buf is null!!!");
		}
		final PacketImpl ins = (PacketImpl) buf;
		final long tag = nextTag();
		sendPacket(ins, tag, (byte) 0, ins.body.limit());
	}

	@Override
	public Packet acquire(final long timeoutMillis) {
		return allocTxData(timeoutMillis);
	}

	/**
	 * Same as deliver but queued as kind 1, which completes through onSent instead of onAck.
	 */
	@Override
    public void recycle(final Packet buf) {
		if (buf == null) {
			throw new NullPointerException("buf is null!!!");
		}
		final PacketImpl ins = (PacketImpl) buf;
		final long tag = nextTag();
		sendPacket(ins, tag, (byte) 1, ins.body.limit());
	}

	/**
	 * Returns an unused data buffer to the pool without sending it.
	 */
	@Override
	public void offer(final Packet buf) {		
		releaseTxData(buf);
	}


	@Override
	public void stop() {
		controller.stopSession2(this);
	}

    /**
     * The weight is a percentage from 1 to 100. The peer is told first through txQueue, and the
     * effective weight is the smaller of the local and remote values, so local 50 with remote 100
     * throttles to 50.
     */
    @Override
    public void setPriority(int weight) {
        if (weight <= 0 || weight > 100) {
            Logger2.error(LOG_PREFIX, "Wrong rate limit weight: " + weight);
            return;
        }
        Logger2.debug(LOG_PREFIX, "Rate limit weight: " + weight);
        sendRateLimitCmd2(weight);
        txWeight = weight;
        recomputeRateLimit();
    }

	/**
	 * Body holds three ints: half the data pool size (512 with the default 1024), the packet size
	 * 32768 and the local kernel window. handleRemoteWindow on the peer reads them in this order.
	 */
	protected void sendLocalWindow() {
		final PacketImpl buf = (PacketImpl) allocTxCmd(30000);
		if (buf == null) {
			return;
		}
		final ByteBuffer body = buf.getBuffer();
		body.putInt(txPoolSize / 2);
		body.putInt(32768);
		body.putInt(localKernelWindow);
		body.flip();
		final long tag = nextTag();
		Logger2.info(LOG_PREFIX, "mLocalWindow : " + Integer.toString(txPoolSize) + 
				" mLocalPacketSize : " + Integer.toString(32768) + 
				" mLocalKernelWindow : " + Integer.toString(localKernelWindow) + 
				" tag=" + tag);
		sendPacket(buf, tag, (byte) 5, body.limit());
	}

    /**
     * Flag 0 asks for a reply and the peer answers with flag 1 (see handleNop). The nop goes
     * through waitingPackets under tag 0 rather than a fresh tag.
     */
    protected void sendNopCmd2(int ok) {
        final PacketImpl buf = (PacketImpl) allocTxCmd(30000);
        if (buf == null) {
            Logger2.debug(LOG_PREFIX, "sendNopCmd() warning : No buffer");
            return;
        }
        final ByteBuffer body = buf.body;
        body.putInt(ok);
        body.flip();
        sendPacket(buf, 0, (byte) 4, buf.body.limit());
    }


    /**
     * Bypasses tagging and rate limiting: the slot goes straight to txQueue, which nextWrite
     * drains before queued data.
     */
    protected void sendRateLimitCmd2(int weight) {
        final PacketImpl buf = (PacketImpl) allocTxCmd(30000);
        if (buf == null) {
            Logger2.debug(LOG_PREFIX, "sendRateLimitCmd() warning : No buffer");
            return;
        }
        final ByteBuffer body = buf.getBuffer();
        body.putInt(weight);
        body.flip();
        buf.writeHeader((byte) 6, (byte) 0, 0, body.limit());
        final PacketSlot slot = new PacketSlot(buf);
        txQueue.offer(slot);
    }

    /**
     * Arms a one-shot watchdog that fires after 3000 ms; it does nothing while one is already
     * pending.
     */
    protected synchronized void scheduleSocketTimer() {
        if (socketTimer != null) {
            return;
        } else {
            socketTimer = new Timer();
            socketTimer.schedule(new WatchdogTask(), 3000);
        }
    }

    /**
     * Cancelling also resets the failure count, so only checks that fire without a cancel in
     * between add up toward the error threshold.
     */
    protected synchronized void cancelSocketTimer() {
        if (socketTimer != null) {
            socketTimer.cancel();
            socketTimer = null;
            socketExceptionCount = 0;
        }
    }

    /**
     * When it fires with packets still unsent or unacked, it counts a failure, and the fourth
     * flags a socket error on the monitor and wakes it. When nothing is outstanding, it sends a
     * nop probe instead. Either way it clears socketTimer so the next scheduleSocketTimer can arm
     * a new one.
     */
    private class WatchdogTask extends TimerTask {
        @Override
        public void run() {
            if (!waitAckPackets.isEmpty() || !waitingPackets.isEmpty() || !txPackets.isEmpty()) {
                socketExceptionCount ++;
                Logger2.debug(LOG_PREFIX, "Detect socket exception count:" + socketExceptionCount + " wait " + waitAckPackets.size()
                        + " WR " + waitingPackets.size() + " TP " + txPackets.size());
                if (socketExceptionCount >= 4) {
                    Logger2.error(LOG_PREFIX, "Throw socket exception");
                    controller.setSocketError(true);
                    controller.wakeup();
                    socketExceptionCount = 0;
                }

            } else {
                sendNopCmd2(0);
            }

            synchronized (TopSession.this) {
                if (socketTimer != null) {
                    socketTimer.cancel();
                    socketTimer = null;
                }
            }
        }
    }

    /**
     * Wakes the selector every second while throttling is active, so writeSocket refills the rate
     * budget even when there are no I/O events.
     */
    private class RateTask extends TimerTask {
        @Override
        public void run() {
            controller.wakeup();
        }
    }

	/**
	 * Tries to write the ack immediately. While another write is partly done it does not
	 * interleave: it keeps the ack in pendingPacket and ensures write interest, but only when
	 * fewer than 10 packets are waiting.
	 */
	private void flushSync() throws IOException {
        if (getPendingWrite() != null) {
            if (waitingPackets.size() < 10) {
                enableWrite();
            }
            return;
        }
		final PacketSlot cur = pendingPacket;
		pendingPacket = null;
		cur.getPacket().getBuffer().flip();
		final long wrote = channel.write(cur.getPacket().getParts());
		// Under 16 bytes written is treated as incomplete; the slot becomes the pending write and
		// waits for writability.
		if (wrote < 16) {
            setCurrentPacket(cur);
			enableWrite();
		} else {
			onWritten(cur);
		}		
	}
	
    /**
     * Runs when the channel is writable. It first admits packets under the rate limit and drops
     * write interest, then writes slots until one is only partly sent or 262144 bytes have been
     * attempted in this pass. Both cases re-arm write interest so the selector calls back. Returns
     * true while packets still await acknowledgement.
     */
    public boolean writeSocket() throws IOException {
        drainRateLimited();
        clearWriteInterest();
        pendingBytes = 0;
        PacketSlot cur = null;

        while (true) {
            cur = getPendingWrite();
            if (cur != null) {
                // A resumed slot with nothing left to send is completed without another write.
                setCurrentPacket(null);
                if (cur.getPacket().remaining() == 0) {
                    setCurrentPacket(null);
                    onWritten(cur);
                    continue;
                }
            } else {
                cur = nextWrite();
                if (cur == null) {
                    break;
                }
            }

            // Counted before the write, so the 262144 threshold measures attempted bytes, not
            // bytes the kernel accepted.
            pendingBytes += cur.getPacket().remaining();
            channel.write(cur.getPacket().getParts());
            if (cur.getPacket().remaining() > 0) {
                // Partial write: keep the packet and wait for the channel to become writable
                setCurrentPacket(cur);
                enableWrite();
                break;
            } else {
                if (pendingBytes >= 262144) {
                    enableWrite();
                    onWritten(cur);
                    break;
                } else {
                    onWritten(cur);
                }
            }
        }

        return !waitAckPackets.isEmpty();
    }

	/**
	 * Sets defaults before any exchange: remote kernel window 64, remote packet size 32 KiB and
	 * pool size 1024; the receive pool has one extra buffer. Pool usage events from the data pool
	 * are forwarded to the callback's onCode.
	 */
	protected void init(SocketChannel ch, SessionCallback cb) {		
		channel = ch;
		handler = cb;
		remoteKernelWindow = 64;
		remotePacketSize = 32 * 1024;
		txPoolSize = 1024;
		nextInOrderTag = 1;
		
		controller = SessionMonitor.getInstance();
		tagCounter = new AtomicLong();
		waitingPackets = new ConcurrentSkipListMap<Long, PacketSlot>();
		txPackets = new ConcurrentSkipListMap<Long, PacketSlot>();
		txQueue = new LinkedBlockingQueue<PacketSlot>();
		txDataPool = new PacketPool(txPoolSize, 32768, 
				"mTxDataBufferPool");
		txCmdPool = new PacketPool(txPoolSize, 1456, "mTxCmdBufferPool");
		rxPool = new PacketPool(txPoolSize + 1, 32768, 
				"mRxCmnBufferPool");
		inOrderBuffer = new TreeMap<Long, PacketSlot>();
		waitAckPackets = new TreeMap<Long, PacketSlot>();
		lastRateTime = System.nanoTime();
		lastScheduleTime = System.nanoTime();
		txDataPool.setListener(new PacketPool.UsageListener() {
            @Override
            public void onUsage(final int status) {
                handler.onCode(status);
			}
		});
	}


	/**
	 * waitingCount rises here and falls in completePacket for data and window-exchange packets.
	 */
	private void addWaitAck(PacketSlot slot) {
		waitingCount += 1;
		waitAckPackets.put(slot.getPacket().getSequence(), slot);
	}

    /**
     * Returns false when the tag was not waiting, for example when expireAcked already removed it.
     */
    private boolean removeAck(final long tag) {
        final PacketSlot cur = waitAckPackets.remove(tag);
        if (cur != null) {
            completePacket(cur);
            return true;
        }
        return false;
	}

    public void onException(final Throwable ex, final boolean isFatal) {
        Logger2.error(LOG_PREFIX, ex + " -> exceptionCaught isFatal " + isFatal);
        handler.onException(ex, isFatal);
	}

    /**
     * selectionPaused is the flag enableWrite sets after adding OP_WRITE; OP_WRITE is removed only
     * when that flag is set, and the flag is cleared either way.
     */
    private void clearWriteInterest() {
        if (selectionKey != null && selectionPaused) {
            final int ops = selectionKey.interestOps();
            if ((ops & SelectionKey.OP_WRITE) != 0) {
                selectionKey.interestOps(ops & ~SelectionKey.OP_WRITE);
            }
        }
        selectionPaused = false;
	}

    /**
     * Once the flag is set, repeated calls skip interestOps until clearWriteInterest or
     * resumeWriteIfPending resets it.
     */
    private void enableWrite() {
        if (selectionKey == null || selectionPaused) {
            return;
        }
        final int ops = selectionKey.interestOps();
        if ((ops & SelectionKey.OP_WRITE) == 0) {
            selectionKey.interestOps(ops | SelectionKey.OP_WRITE);
        }
        selectionPaused = true;
	}

    /**
     * Removes both read and write interest; read interest is not restored anywhere in this class,
     * and clearing the flag lets a later enableWrite add OP_WRITE again.
     */
    public void pauseSelect() {
        if (selectionKey == null || !selectionKey.isValid()) {
            return;
        }
        selectionKey.interestOps(selectionKey.interestOps() & ~(SelectionKey.OP_WRITE | SelectionKey.OP_READ));
        selectionPaused = false;
    }

    private void setCurrentPacket(final PacketSlot slot) {
        pendingWrite = slot;
	}

    private PacketSlot getPendingWrite() {
        return pendingWrite;
	}

	/**
	 * Priority order: untagged commands from txQueue, then the pending ack, then the lowest-tagged
	 * admitted packet.
	 */
	private PacketSlot nextWrite() {
		PacketSlot cur = null;
		if (!txQueue.isEmpty()) {
			cur = txQueue.poll();
		} else if (pendingPacket != null) {
			cur = pendingPacket;
			pendingPacket = null;
		} else {
            if (txPackets.isEmpty()) {
                return null;
            }
			cur = pollTxPacket();
		}
		return cur;
	}

	private PacketSlot pollTxPacket() {
		final Map.Entry<Long, PacketSlot> entry = txPackets.pollFirstEntry();		
		if (entry != null) {
			return entry.getValue();
		} 
		return null;
	}

    /**
     * Goes through the current handler, which decides whether the buffer is freed or held for an
     * ack.
     */
    private void onWritten(final PacketSlot cur) {
        packetHandler.onWrittenPacket(cur);
    }

	/**
	 * Atomic so tags stay unique when several threads queue packets; the first tag is 0.
	 */
	private long nextTag() {
		return tagCounter.getAndIncrement();
	}

    /**
     * Queued bodies of 1000 and then 500 bytes get timestamps 1000 and 1500 on a fresh session.
     * The selector is woken only while fewer than 10 packets wait, so a burst does not wake it for
     * every packet.
     */
    private void sendPacket(final PacketImpl buf, long tag, byte kind, int len) {
		buf.writeHeader(kind, (byte) 0, tag, len);		
		final PacketSlot slot = new PacketSlot(buf);	
        Logger2.debug(LOG_PREFIX, "TagIndex=" + tag + ",Type=" + kind + ",Length=" + len);
		slot.setTimestamp((sentBytes += buf.getBuffer().remaining()));
		waitingPackets.put(tag, slot);		
		if (waitingPackets.size() < 10) {
			controller.wakeup();
		}
	}


	/**
	 * Starts from 0, so an array of zeros or negatives yields 0.
	 */
	private long maxOf(long[] arr) {
		long max = 0; 
		for (int i = 0; i < arr.length; i++) {
			if (max < arr[i]) {
				max = arr[i];
			}			
		}
		return max;
	}

	/**
	 * Only acts when the effective weight is below 100; at 100 the old limit stays but
	 * drainRateLimited does not use it. It scales the peak over all fifteen samples: a peak of
	 * 2000 with weight 50 gives 1000, while weight 10 gives 200, which is raised to the floor of
	 * 419.
	 */
	private void recomputeRateLimit() {
		int weight = Math.min(txWeight, remoteWeight);		
		if (weight > 0 && weight < 100) {
			long limit = 0;
			for (int i = 0; i < 3; i++) {
				long max = maxOf(rateSamples[i]);
				if (limit < max) {
					limit = max;
				}
			}
            final long target = (long) ((float) limit * weight / 100);
            if (target < 419) {
                Logger2.debug(LOG_PREFIX, "Ratelimited to " + target + ", less than the minimum rate, use the minimum" + 419);
                rateLimit = 419;
            } else {
                rateLimit = target;
            }
			Logger2.debug(LOG_PREFIX, "New limit rate " + rateLimit);
		}
	}

	/**
	 * Measures at most once per second. The slot for sequence minus one is the newest packet this
	 * ack covers and is still in waitAckPackets, because handleAckInternal calls this before
	 * removing anything. Rate equals bytes queued between timestamps divided by elapsed 100 µs
	 * units: 5,000,000 bytes over one second (10000 units) gives 500. When that slot is missing it
	 * returns without moving lastRateTime, so a later ack retries.
	 */
	private void updateRate(PacketImpl ack) {		
		final long now = System.nanoTime();
		if (now - lastRateTime >= 1000000000) {
            final PacketSlot slot = waitAckPackets.get(ack.getSequence() - 1);
			if (slot == null) {
				return;
			}
			final long rate = (slot.getTimestamp() - lastRateBytes) / ((now - lastRateTime) / 100000);
			lastRateBytes = slot.getTimestamp();
			// Samples are recorded only while unthrottled, so the limit is derived from full-speed
			// throughput.
			if (txWeight == 100 && remoteWeight == 100) {
				// Every 5 samples of a level feed their maximum into the next level
				rateSamples[0][sampleCounts[0]++ % 5] = rate;
				// When a level's count reaches a multiple of five, its maximum is written into the
				// next level's ring and the count resets; the top level only wraps.
				for (int i = 0; i < 3; i++) {
					if (sampleCounts[i] % 5 == 0) {
						if (i + 1 < 3) {
							rateSamples[i + 1][sampleCounts[i + 1]++ % 5] = maxOf(rateSamples[i]);
						}
						sampleCounts[i] = 0;
					}	
				}
			}
			lastRateTime = now;
			
			// rate times 10000 is bytes per second; integer division turns 500 into 4 MBps.
			Logger2.info(LOG_PREFIX, "Current rate: " 
					+ (rate * 10000) / 1024 / 1024 + "MBps"
					+ " request: " + waitingPackets.size()
					+ " packets: " + txPackets.size()
					+ " TxPool=" + txDataPool.available()
					+ " TxCmdPool=" + txCmdPool.available()
					+ " RxPool=" + rxPool.available());
		}		
	}

	/**
	 * Clearing the flag first forces enableWrite to reapply OP_WRITE even if it was marked set.
	 */
	public void resumeWriteIfPending() {
		if (!waitingPackets.isEmpty() 
				|| !txPackets.isEmpty()
				|| !txQueue.isEmpty()) {
            selectionPaused = false;
            enableWrite();
		}
	}

    /**
     * The selection key is dropped first, so later enableWrite and clearWriteInterest calls do
     * nothing. Each map and queue of outgoing packets is drained into txDataPool before the pools
     * are cleaned, and onClose is called last.
     */
    public void releaseAll() {
        selectionKey = null;
        cancelSocketTimer();
        if (rateTimer != null) {
            rateTimer.cancel();
            rateTimer = null;
        }
		Map.Entry<Long, PacketSlot> entry = waitingPackets.pollFirstEntry();
		while (entry != null) {
			releaseTxData(entry.getValue().getPacket());
			entry = waitingPackets.pollFirstEntry();
		}
		entry = txPackets.pollFirstEntry();
		while (entry != null) {
            releaseTxData(entry.getValue().getPacket());
			entry = txPackets.pollFirstEntry();
		}
		PacketSlot sl = txQueue.poll();
		while (sl != null) {
            releaseTxData(sl.getPacket());
			sl.clear();			
			sl = txQueue.poll();
		}
		entry = waitAckPackets.pollFirstEntry();
		while (entry != null) {
            releaseTxData(entry.getValue().getPacket());
			entry.getValue().clear();
			entry = waitAckPackets.pollFirstEntry();
		}	
		entry = inOrderBuffer.pollFirstEntry();
		while (entry != null) {
            releaseTxData(entry.getValue().getPacket());
			entry.getValue().clear();
			entry = inOrderBuffer.pollFirstEntry();
		}
		txDataPool.cleanUp2();
		txCmdPool.cleanUp2();
		rxPool.cleanUp2();	
        handler.onClose();

	}


	/**
	 * Data kinds 0 and 1 join inOrderBuffer and may trigger callbacks; a window-exchange buffer
	 * goes back to the command pool; other kinds are ignored here.
	 */
	private void completePacket(PacketSlot slot) {
        if (slot.getPacket().getKind() != 0
                && slot.getPacket().getKind() != 1) {
            if (slot.getPacket().getKind() == 5) {
                waitingCount -= 1;
                releaseTxCmd(slot.getPacket());
            }
            return;
        }

        waitingCount -= 1;
        inOrderBuffer.put(slot.getPacket().getSequence(), slot);

        drainInOrder();
	}

	/**
	 * Stops at the first gap: with tags 1, 2 and 4 completed and nextInOrderTag at 1, callbacks
	 * fire for 1 and 2, nextInOrderTag becomes 3, and 4 waits. Kind 0 reports through onAck, kind
	 * 1 through onSent.
	 */
	private void drainInOrder() {
        PacketSlot cur = inOrderBuffer.remove(nextInOrderTag);
		while (cur != null) { 
			if (cur.getPacket().getKind() == 0) {
                handler.onAck(cur.getPacket());
			} else if(cur.getPacket().getKind() == 1) {
                handler.onSent(cur.getPacket());
			}
			nextInOrderTag += 1;
            cur = inOrderBuffer.remove(nextInOrderTag);
		}
	}

	/**
	 * Removes any entries still keyed below expectedAckTag that the per-tag loop in
	 * handleAckInternal did not reach, stopping at the first key that is not yet acknowledged.
	 */
	private void expireAcked() {
        while (!waitAckPackets.isEmpty()) {
            final long firstTag = waitAckPackets.firstKey();
            if (expectedAckTag <= firstTag) {
                return;
            }
            final PacketSlot cur = waitAckPackets.remove(firstTag);
            completePacket(cur);
        }
	}

	/**
	 * The ack's sequence is the peer's next expected tag, so every lower tag is done: with
	 * expectedAckTag 5 and an ack of 8, tags 5, 6 and 7 are removed and expectedAckTag becomes 8.
	 * An older ack is only logged because the loop does nothing.
	 */
	private void handleAckInternal(final PacketImpl cmd) {
		if (cmd.getSequence() < expectedAckTag) {
			Logger2.debug(LOG_PREFIX, "handleAckCmdInternal() duplicated tag detected ack.mTagIndex : " 
					+ Long.toString(cmd.getSequence())
					+ " mTxExpectAckTag: " 
					+ Long.toString(expectedAckTag));
		}
		updateRate(cmd);
        while (expectedAckTag < cmd.getSequence()) {
			removeAck(expectedAckTag);
			expectedAckTag += 1;
		}
		expireAcked();
	}

	/**
	 * Freed slots may let queued packets go out, so write interest is reapplied when anything is
	 * pending.
	 */
	private void handleAckCmd(final PacketImpl ins) {		
		final PacketImpl cmd = ins;
		handleAckInternal(cmd);		
		resumeWriteIfPending();		
	}

	/**
	 * Switches to DataHandler and advances expectedTag because the window packet used one of the
	 * peer's tags. It reads the three ints in the order sendLocalWindow writes them.
	 */
	private void handleRemoteWindow(final PacketImpl cmd) {		
        packetHandler = new DataHandler();
		expectedTag += 1;
		final ByteBuffer body = cmd.getBuffer();
		remoteWindow = body.getInt();
		remotePacketSize = body.getInt();
		remoteKernelWindow = body.getInt();		
		Logger2.debug(LOG_PREFIX, "mRemoteWindow : " 
				+ Long.toString(remoteWindow) + 
				" mRemotePacketSize : " 
				+ Integer.toString(remotePacketSize) + 
				" mRemoteKernelWindow : " 
				+ Integer.toString(remoteKernelWindow));
	}
	

	/**
	 * Only a request (flag 0) is answered, so the reply with flag 1 does not start a loop.
	 */
	private void handleNop(final PacketImpl cmd) {		
		int flag = cmd.getBuffer().getInt();
		if (flag == 0) {
			sendNopCmd2(1);
		} 
	}
	
	/**
	 * Uses the same 1 to 100 range check as setPriority; an out-of-range weight leaves
	 * remoteWeight unchanged.
	 */
	private void handleRateLimitCmd(final PacketImpl cmd) {		
		int weight = cmd.getBuffer().getInt();
        if (weight <= 0 || weight > 100) {
			Logger2.error(LOG_PREFIX, "Wrong rate limit weight: " + weight);
			return;
		}
		Logger2.debug(LOG_PREFIX, "Receive rate limit cmd: " + weight);
		remoteWeight = weight;
		recomputeRateLimit();
	}
	
	/**
	 * An out-of-sequence packet is released and expectedTag stays put; the ack that follows
	 * repeats the tag still expected. A matching packet's buffer passes to the callback, kind 0 to
	 * onSend and kind 1 to onReceive.
	 */
	private void processInOrderCmd(final PacketImpl cmd) throws IOException {			
        Logger2.debug(LOG_PREFIX, "TagIndex=" + cmd.getSequence() + ",Type=" + cmd.getKind() + ",Length=" + cmd.getLength());
		if (cmd.getSequence() != expectedTag) {
			releaseRxBuffer(cmd);
			Logger2.error(LOG_PREFIX, "TagIndex=" + cmd.getSequence() + ",ExpectTagIndex=" + expectedTag + ",Type=" + cmd.getKind());
			return;
		}
		final byte kind = cmd.getKind();
		if (kind == 0) {			
			handler.onSend(cmd);			
		} else if (kind == 1) {
			handler.onReceive(cmd);
		} 
		expectedTag += 1;
	}

	// Sends an ack carrying the next expected tag, reusing the pending ack packet if there is one
    private void handleSyncCmd() throws IOException {
		// One slot carries only the latest expectedTag; an ack not yet sent has its header
		// overwritten with the newer value.
		final PacketSlot pending = pendingPacket;
		final PacketImpl buf;
		if (pending == null) {
			buf = (PacketImpl) allocTxCmd(30000);
			if (buf == null) {
				return;
			}
			pendingPacket = new PacketSlot(buf);
		} else {
			buf = pending.getPacket();
		}
		if (buf == null) {
			return;
		}
		buf.writeHeader((byte) 3, (byte) 0, expectedTag, 0);
		flushSync();
	}
	
	/**
	 * Throttled budget equals elapsed 100 µs units times rateLimit plus carryOver, capped at
	 * 327680: 3 ms at rate 1000 gives 30000 bytes. A packet is admitted while the budget is
	 * positive and the packet exceeds it by no more than 16 KiB, so the budget can go negative and
	 * the debt carries over. lastScheduleTime moves only when something is admitted, so the budget
	 * builds up until the cap; leftover budget is dropped once the queue is empty. Unthrottled, it
	 * moves everything present at the start and stops the rate timer.
	 */
	private void drainRateLimited() {
		final long now = System.nanoTime();
		if (txWeight != 100 || remoteWeight != 100) {
			long left = (now - lastScheduleTime) / 100000 * rateLimit + carryOver;					
			if (left > 327680) {
				left = 327680;
			}
			carryOver = 0;
			while (true) {
				final Map.Entry<Long, PacketSlot> entry = waitingPackets.firstEntry();
				if (entry == null) {
					break;
				}
				int packetLen = entry.getValue().getPacket().getLength();			
				// Exceeded the limit, save the left over
				if (left <= 0 || packetLen - left > 16 * 1024) {
					carryOver = left;
					break;
				}
				final Map.Entry<Long, PacketSlot> e = waitingPackets.pollFirstEntry();
				txPackets.put(e.getKey(), e.getValue());
				left -= packetLen;
				lastScheduleTime = now;
			}
			if (rateTimer == null) {
				rateTimer = new Timer();
                rateTimer.scheduleAtFixedRate(new RateTask(), 0, 1000);
			}
		} else {
			long size = waitingPackets.size();
			for (long i = 0; size > 0 && i < size; ++i) {
				final Map.Entry<Long, PacketSlot> entry = waitingPackets.pollFirstEntry();
				if (entry == null) {
					break;
				}
				txPackets.put(entry.getKey(), entry.getValue());
				lastScheduleTime = now;
			}
			if (rateTimer != null) {
				rateTimer.cancel();
				rateTimer = null;
			}
		}
	}
	
	/**
	 * Fall-through between cases is intended: each state continues into the next once its part is
	 * complete. Returns false when the channel runs out of data mid-packet and true when it yields
	 * after 256 KiB or about 10 µs, so more data may still be waiting. Peer close, a failed buffer
	 * allocation or an oversized length raises an IOException.
	 */
	public boolean readSocket() throws IOException {
		int read = 0;
		long readBytes = 0;		
		long now = System.nanoTime();

        PacketImpl cmd = this.readCmd;
        while (true) {
            switch (readState) {
                case 0:
                    cmd = (PacketImpl) allocRxBuffer();
                    if (cmd == null) {
                        throw new IOException("allocateReadBuffer failed");
                    }
                    this.readCmd = cmd;
                    readState = 1;
                case 1:
                    read = this.channel.read(cmd.header);
                    if (read < 0) {
                        throw new IOException("Connection closed by peer");
                    }
                    if (read > 0) {
                        readBytes += read;
                    }
                    if (cmd.header.remaining() > 0) {
                        return false;
                    }
                    cmd.readHeader();
                    // Zero-length packets such as acks skip the body read.
                    if (cmd.getLength() <= 0) {
                        readState = 3;
                        continue;
                    }
                    // Checked before setting the limit, since a longer length cannot fit the 32
                    // KiB receive buffer.
                    if (cmd.getLength() > cmd.body.capacity()) {
                        throw new IOException("Packet length " + cmd.getLength()
                                + " exceeds buffer capacity " + cmd.body.capacity());
                    }
                    readState = 2;
                    cmd.body.limit(cmd.getLength());
                case 2:
                    read = this.channel.read(cmd.body);
                    if (read < 0) {
                        throw new IOException("Connection closed by peer");
                    }
                    if (read > 0) {
                        readBytes += read;
                    }
                    if (cmd.body.remaining() > 0) {
                        return false;
                    }
                    readState = 3;
                case 3:
                    // Flip makes the received body readable from position 0 for the handlers.
                    cmd.body.flip();
                    dispatchRead(cmd);
                    readState = 0;
            }
            if (readBytes >= (1024 * 256) || System.nanoTime() - now >= 10000) { // 0.01ms
                break;
            }
        }
		return true;
	}

	private void dispatchRead(final Packet ins) throws IOException {		
		packetHandler.handle(ins);
	}
	
	/**
	 * Must run before readSocket: it installs CmdHandler, registers for read only and attaches the
	 * session to its key. The local kernel window and remote window are set to 4 until the
	 * exchange replaces the remote value.
	 */
	public void register(Selector sel) throws IOException {
        packetHandler = new CmdHandler();
		final SocketChannel ch = channel;
		ch.configureBlocking(false);
		selectionKey = ch.register(sel, SelectionKey.OP_READ);		
		selectionKey.attach(this);
		localKernelWindow = 4;
		remoteWindow = 4;
	}
}
