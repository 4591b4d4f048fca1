/*
 * Frames messages for a BLE characteristic that carries at most 500 payload bytes per packet, and
 * reassembles incoming packets into one 2048-byte buffer. The first header character of each
 * packet gives the packet kind (0 single, 3 first, 1 middle, 2 last), and the second gives the
 * task type. Once a message is complete, dispatchTask decrypts it if needed and calls the matching
 * on... hook, which subclasses override. For sending, writeData encrypts if needed and either
 * sends one packet or starts a split write; processSplitData must then be called after each
 * acknowledged packet to send the next one.
 */
package app.ble;

import app.belbelor.BelbeLorAdapter;

import app.json2.CharsetUtils;

import app.log.Logger2;

import app.util3.NumberParser;

import upper.crypto.UpperEncryptManager;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

public  class BleManager {
    public byte[] buffer = new byte[2048];
    public int dataLength = 0;
    /**
     * Set from every incoming packet, so a split message is dispatched with the task type of its
     * last packet.
     */
    public int taskType = 0;
    public boolean writing = false;
    public boolean waitingResponse = false;
    public boolean splitWriting = false;

    // write fields
    public byte[] writeData;
    /**
     * Index in writeData of the next byte to send; 0 means no split write is in progress.
     */
    public int writeOffset = 0;
    public int splitSeq = 0;

    public final void appendChunk(byte[] data) {
        // payload starts after the 2-byte header
        if (data == null || data.length < 502 || dataLength < 0 || dataLength > buffer.length - 500) {
            Logger2.warn("BleManager", "invalid chunk length.");
            dataLength = 0;
            return;
        }
        System.arraycopy(data, 2, buffer, dataLength, 500);
        dataLength += 500;
    }

    public void appendLastChunk(byte[] data) {
        if (data == null) {
            return;
        }
        if (data.length < 2 || dataLength < 0 || data.length - 2 > buffer.length - dataLength) {
            Logger2.warn("BleManager", "invalid chunk length.");
            dataLength = 0;
            return;
        }
        System.arraycopy(data, 2, buffer, dataLength, data.length - 2);
        dataLength += (data.length - 2);
        if (dataLength < 0) {
            dataLength = 0;
        }
        dispatchTask(taskType);
        // Reset after dispatch so the next message starts from an empty buffer.
        dataLength = 0;
    }

    public final void setFirstChunk(byte[] data) {
        if (data == null || data.length < 502) {
            Logger2.warn("BleManager", "invalid chunk length.");
            dataLength = 0;
            return;
        }
        // Zeroing matters because dispatchTask decrypts the whole buffer, not just dataLength
        // bytes. Without it, bytes from an earlier message would follow the new data.
        Arrays.fill(buffer, (byte) 0);
        System.arraycopy(data, 2, buffer, 0, 500);
        dataLength = 500;
    }

    public void setSingleChunk(byte[] data) {
        if (data == null) {
            return;
        }
        if (data.length < 2 || data.length - 2 > buffer.length) {
            Logger2.warn("BleManager", "invalid chunk length.");
            dataLength = 0;
            return;
        }
        Arrays.fill(buffer, (byte) 0);
        System.arraycopy(data, 2, buffer, 0, data.length - 2);
        dataLength = data.length - 2;
        if (dataLength < 0) {
            dataLength = 0;
        }
        dispatchTask(taskType);
    }

    public void sendBufferToPeer() {
        byte[] data = new byte[dataLength];
        System.arraycopy(buffer, 0, data, 0, dataLength);
        BelbeLorAdapter.getSharedInstance().receiveData(data);
    }

    public void onBindRequest() {
        throw null;
    }

    public void onResponseData() {
        throw null;
    }

    public void onTypeReceived() {

    }

    public void onAuthResult() {
        throw null;
    }

    public void onStatusChanged() {

    }

    public void processData(byte[] data) {
        Logger2.debugValues("BleManager", "processData dataType:", BleUtils.getFirstChar(data));
        Logger2.debugValues("BleManager", "processData taskType:", BleUtils.getSecondChar(data));
        // Both header characters are parsed as numbers. A packet kind outside 0–3 is ignored, but
        // taskType is still overwritten.
        taskType = NumberParser.parseInt(BleUtils.getSecondChar(data));
        switch (NumberParser.parseInt(BleUtils.getFirstChar(data))) {
            case 0:
                setSingleChunk(data);
                break;
            case 1:
                appendChunk(data);
                break;
            case 2:
                appendLastChunk(data);
                break;
            case 3:
                setFirstChunk(data);
                break;
            default:
                break;
        }
    }

    public void onBufferReady() {
    }

    public final void dispatchTask(int taskType) {
        if (UpperEncryptManager.getInstance().isEncryptSocket()) {
            // Decrypts the buffer as text and replaces it with the UTF-8 plaintext. If the
            // plaintext is longer than 2048 bytes, the message is dropped without dispatch.
            String tmp = UpperEncryptManager.getInstance().decryptSocketMessage(CharsetUtils.decodeUtf8(buffer));
            Arrays.fill(buffer, (byte) 0);
            byte[] tmpStr = tmp.getBytes(StandardCharsets.UTF_8);
            if (tmpStr.length > buffer.length) {
                Logger2.warn("BleManager", "invalid data length.");
                dataLength = 0;
                return;
            }
            System.arraycopy(tmpStr, 0, buffer, 0, tmpStr.length);
            dataLength = tmpStr.length;
        }
        Logger2.debugValues("BleManager", "processData taskType:", taskType);
        switch (taskType) {

            case 0:
                onBindRequest();
                break;
            case 3:
                onResponseData();
                break;
            case 4:
                onAuthResult();
                break;
            case 5:
                onStatusChanged();
                break;
            case 1:
                sendBufferToPeer();
                break;
            case 2:
                onBufferReady();
                break;
            case 6:
                onTypeReceived();
                break;
            default:
                break;
        }
    }

    public void writeBytes(byte[] data) {
        throw null;
    }

    public void writeData(byte[] data, int tag) {
        if (data == null) {
            Logger2.warn("BleManager", "data = null.");
            return;
        }
        if (UpperEncryptManager.getInstance().isEncryptSocket()) {
            String tmp = UpperEncryptManager.getInstance().encryptSocketMessage(CharsetUtils.decodeUtf8(data));
            data = tmp.getBytes(StandardCharsets.UTF_8);
        }
        // Size is checked after encryption, so the ciphertext length decides the path: 500 bytes
        // or fewer go as one kind-0 packet.
        if (data.length <= 500) {
            writeBytes(BleUtils.buildPacket(0, tag, data));

        } else {
            writeSplit(data, tag);
        }
    }

    public final void writeSplit(byte[] data, int tag) {
        Logger2.verbose("BleManager", "writeSplite data length = ", data.length);
        writeOffset = 0;
        splitWriting = true;
        // A private copy is kept because processSplitData reads later chunks from it after this
        // call returns. For example, 1300 bytes go out as 500 (kind 3), then 500 (kind 1), then
        // 300 (kind 2).
        writeData = new byte[data.length];
        Arrays.fill(writeData, (byte) 0);
        System.arraycopy(data, 0, writeData, 0, data.length);
        byte[] sendSplitData = new byte[500];
        System.arraycopy(data, 0, sendSplitData, 0, 500);
        writeOffset = 500;
        splitSeq = tag;
        writeBytes(BleUtils.buildPacket(3, tag, sendSplitData));
    }

    public void processSplitData() {
        if (writeOffset == 0 || writeData == null) {
            return;
        }
        Logger2.debugValues("BleManager", "processSplitData writeOffset:", writeOffset, ",writeData.length=", writeData.length);
        // Sends the next 500 bytes as a middle packet, or sends the rest as the last packet and
        // ends the split. When the length is a multiple of 500, the last packet is a full 500
        // bytes; for example, 1000 bytes go out as 500 and then 500.
        int remaining = writeData.length - writeOffset;
        if (remaining < 0) {
            return;
        }
        if (remaining <= 500) {
            byte[] sendEndData = new byte[remaining];

            System.arraycopy(writeData, writeOffset, sendEndData, 0, remaining);
            writeBytes(BleUtils.buildPacket(2, splitSeq, sendEndData));
            splitWriting = false;
            writing = false;
            writeOffset = 0;
        } else {
            byte[] sendSplitData = new byte[500];
            System.arraycopy(writeData, writeOffset, sendSplitData, 0, 500);
            writeOffset += 500;
            writeBytes(BleUtils.buildPacket(1, splitSeq, sendSplitData));
        }
    }

    /**
     * send, sendCommand and writeCharacteristic all pass their arguments to writeData unchanged.
     */
    public void send(byte[] data, int tag) {
        writeData(data, tag);
    }

    public void sendCommand(byte[] data, int tag) {
        writeData(data, tag);
    }

    public void writeCharacteristic(byte[] data, int tag) {
        writeData(data, tag);
    }
}
