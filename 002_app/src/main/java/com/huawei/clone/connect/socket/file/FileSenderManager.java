/*
 * Sends a file over a text writer as a series of CRLF-terminated lines, and rebuilds files from
 * such lines on the receiving side. Sending runs in doFileSendInternal: first a START_FILE line
 * with name and size, then FILE_DATA lines of Base64 blocks of up to 100 KiB, then an END_FILE
 * line with the sender's result flag and file hash. Each line is a prefix followed by DataPacket
 * JSON, and sendFile then writes the command's content as one more line. Receiving enters through
 * receiveFile, which dispatches on the prefix. The begin, data and end handlers share the open
 * fileOutputStream, so one file's lines must arrive in that order before the next file starts.
 */
package com.huawei.clone.connect.socket.file;

import android.text.TextUtils;
import android.util.Base64;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import org.slf4j.LogUtil;

import app.crypto.FileHashUtils;
import app.crypto.RandomBytes;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.concurrent.atomic.AtomicLong;

import app.command.data.CmdData;

import base.ContextHolder;

import app.util3.IoUtils;

public class FileSenderManager {

    /**
     * Created on the first getInstance call; because that method is static synchronized, two
     * threads cannot create separate instances through it.
     */
    public static FileSenderManager instance;

    /**
     * Stream for the file being received; it is null when no file is open or when
     * createReceiveFile failed, and in that case incoming data blocks are dropped.
     */
    public FileOutputStream fileOutputStream;

    /**
     * One counter feeds every packet built, across start, data and end packets and across files,
     * so indices keep rising from one file to the next. For example, a three-block file sent after
     * 5 earlier packets gets indices 5 through 9.
     */
    public final AtomicLong packetIndex = new AtomicLong(0L);

    public String receiveDir = null;

    public static synchronized FileSenderManager getInstance() {
        if (instance == null) {
            instance = new FileSenderManager();
        }
        return instance;
    }

    public final String buildEndPacket(String fileName, boolean result, String sha256) {
        return new DataPacket.Builder().setPacketType(DataPacket.PacketType.TYPE_END).setIndex(packetIndex.getAndIncrement())
                .setFileName(fileName).setResult(result).setSha256(sha256).build().toString();
    }

    /**
     * getAndIncrement returns the current value and then advances it, so the very first packet
     * built has index 0.
     */
    public final String buildDataPacket(String dataBlock, long blockSize) {
        return new DataPacket.Builder().setPacketType(DataPacket.PacketType.TYPE_DATA).setIndex(packetIndex.getAndIncrement())
                .setDataBlock(dataBlock).setBlockSize(blockSize).build().toString();
    }

    public final String buildStartPacket(String fileName, long fileSize) {
        return new DataPacket.Builder().setPacketType(DataPacket.PacketType.TYPE_START).setIndex(packetIndex.getAndIncrement())
                .setFileName(fileName).setFileSize(fileSize).build().toString();
    }

    /**
     * Closes any previous stream first, so a new START_FILE that arrives without a matching
     * END_FILE does not leave the old file open. An existing file of the same name is replaced. On
     * any failure the method logs and returns with fileOutputStream null.
     */
    public final void createReceiveFile(String fileName) {
        IoUtils.closeQuietly(fileOutputStream);
        fileOutputStream = null;
        File file = new File(getReceiveDir() + File.separator + fileName);
        if (file.exists() && !file.delete()) {
            LogUtil.error("FileSenderManager", "createReceiveFile error, fail delete file");
            return;
        }

        // On the first received file this creates the random receive directory and TmpReceiveDir
        // above it.
        if (!file.getParentFile().exists() && !file.getParentFile().mkdirs()) {
            LogUtil.error("FileSenderManager", "createReceiveFile mkdirs error ");
            return;
        }

        try {
            fileOutputStream = new FileOutputStream(file);
        } catch (FileNotFoundException e) {
            LogUtil.error("FileSenderManager", "createReceiveFile Exception");
        }

    }

    /**
     * 通知执行文件传输任务 并返回执行结果
     *
     * @param file     文件
     * @param writer   输出流
     * @return true:传输成功 false:传输失败
     */
    public final boolean doFileSend(File file, OutputStreamWriter writer) {
        LogUtil.info("FileSenderManager", "doFileSend");

        FileInputStream fis = null;
        try {
            fis = new FileInputStream(file);

            // Reads in 100 KiB chunks: a 256000-byte file is read as 102400, 102400 and 51200
            // bytes, giving three data packets, while an empty file gives none.
            byte[] bytes = new byte[1024 * 100];
            int readLen;
            // With a non-empty buffer, read returns at least 1 or -1, so the loop ends only at end
            // of file.
            while ((readLen = fis.read(bytes)) >= 0) {
                // 最后一个数据包，可能小于100K，需要对此进行特殊处理
                String encodeString = Base64.encodeToString(bytes, 0, readLen, Base64.NO_WRAP);
                // NO_WRAP keeps the encoded text free of line breaks, so each packet stays on a
                // single CRLF-ended line; blockSize gets the raw length, not the encoded length.
                writer.append("FILE_DATA").append(buildDataPacket(encodeString, readLen)).append("\r\n").flush();
            }
        } catch (IOException e) {
            LogUtil.error("FileSenderManager", "doFileSend error");
            // A read or write error mid-file returns false, and the end packet then reports false
            // so the receiver deletes what it wrote.
            return false;
        } finally {
            IoUtils.closeQuietly(fis);
        }
        return true;
    }

    /**
     * 发送文件
     *
     * @param param 文件传输任务参数
     * @param writer 输出流
     */
    public final void doFileSendInternal(CmdData param, OutputStreamWriter writer) {
        // The command's response string is taken as the local path of the file to send.
        String filePath = param.getResponse();
        if (TextUtils.isEmpty(filePath) || !(new File(filePath)).exists()) {
            LogUtil.error("FileSenderManager", "doFileSendInternal error, file path is invalid");
            return;
        }

        long beginTime = System.currentTimeMillis();

        File file = new File(filePath);
        LogUtil.infoAppend("FileSenderManager", "doFileSendInternal begin, ", file.getName(), ", file size ", file.length());

        // 通知对方开始发送文件
        if (!notifyBeginSendFile(file, writer)) {
            // If the start line cannot be written, no data or end line is sent for this file.
            return;
        }

        // 发送文件
        boolean sendResult = doFileSend(file, writer);

        // 通知对方发送完成
        notifyEndSendFile(file, writer, sendResult);

        LogUtil.infoAppend("FileSenderManager", "doFileSendInternal end, cost ", System.currentTimeMillis() - beginTime);
    }

    public String getTmpRootDir() {
        return ContextHolder.getContext().getApplicationContext().getFilesDir() + File.separator + "TmpReceiveDir";
    }

    public synchronized String getReceiveDir() {
        if (receiveDir == null) {
            // The random segment is chosen once per instance, so every file this instance receives
            // lands in the same directory.
            receiveDir = getTmpRootDir() + File.separator + RandomBytes.randomString(16);
        }
        return receiveDir;
    }

    /**
     * 通知对方开始发送文件
     *
     * @param file   文件
     * @param writer 输出流
     * @return true:传输成功 false:传输失败
     */
    public final boolean notifyBeginSendFile(File file, OutputStreamWriter writer) {
        LogUtil.info("FileSenderManager", "notifyBeginSendFile");

        try {
            writer.append("START_FILE").append(buildStartPacket(file.getName(), file.length())).append("\r\n").flush();
            return true;
        } catch (IOException e) {
            LogUtil.error("FileSenderManager", "notifyStartSendFile error");
        }
        return false;
    }

    /**
     * 通知对方发送完成
     *
     * @param file     文件
     * @param writer   输出流
     * @param ret      是否发送成功
     */
    public final void notifyEndSendFile(File file, OutputStreamWriter writer, boolean ret) {
        LogUtil.info("FileSenderManager", "notifyEndSendFile");

        try {
            // The hash is computed after the data lines, from the file as it is on disk at that
            // moment, and the receiver compares it with the hash of its written copy.
            String sha256 = FileHashUtils.getFileHash(file.getPath());
            writer.append("END_FILE").append(buildEndPacket(file.getName(), ret, sha256)).append("\r\n").flush();
        } catch (IOException e) {
            LogUtil.error("FileSenderManager", "notifyEndSendFile error");
        }

    }

    public final void onReceiveFileBegin(String data) {
        LogUtil.info("FileSenderManager", "onReceiveFileBegin data");

        // 10 为 "START_FILE" 前缀的长度
        if (data.length() < 10) {
            LogUtil.error("FileSenderManager", "onReceiveFileBegin error, length is too short");
            return;
        }

        // Drops the 10-character prefix, e.g. "START_FILE{...}" leaves "{...}" for Gson.
        String jsonData = data.substring(10);
        DataPacket dataPacket = parseDataPacket(jsonData);
        if (dataPacket == null) {
            LogUtil.error("FileSenderManager", "onReceiveFileBegin error, dataPacket is null");
            return;
        }

        String fileName = dataPacket.getFileName();
        long fileSize = dataPacket.getFileSize();
        LogUtil.infoAppend("FileSenderManager", "onReceiveFileBegin, index ",
                dataPacket.getIndex(), ", fileName ", fileName, ", fileSize ", fileSize);

        if (TextUtils.isEmpty(fileName)) {
            LogUtil.error("FileSenderManager", "onReceiveFileBegin error, file name is empty");
            return;
        }

        // 文件名只能是单纯的名字, 不能跳出接收目录
        if (".".equals(fileName) || "..".equals(fileName) || !fileName.equals(new File(fileName).getName())) {
            LogUtil.error("FileSenderManager", "onReceiveFileBegin error, file name is invalid");
            return;
        }

        this.createReceiveFile(fileName);
    }

    public final void onReceiveFileData(String data) {
        LogUtil.error("FileSenderManager", "onReceiveFileData data");

        // 9 为 "FILE_DATA" 前缀的长度
        if (data.length() < 9) {
            LogUtil.error("FileSenderManager", "onReceiveFileData error, length is too short");
            return;
        }
        String jsonData = data.substring(9);

        DataPacket dataPacket = parseDataPacket(jsonData);
        if (dataPacket == null) {
            return;
        }

        LogUtil.infoAppend("FileSenderManager", "onReceiveFileData, index ", dataPacket.getIndex(), ", blockSize ",
                dataPacket.getBlockSize());

        String dataBlock = dataPacket.getDataBlock();
        // Gson leaves this null when the JSON has no mDataBlock key.
        if (dataBlock == null) {
            LogUtil.info("FileSenderManager", "onReceiveFileData dataBlock is null");
            return;
        }

        byte[] decodeByte;
        try {
            decodeByte = Base64.decode(dataBlock, Base64.NO_WRAP);
        } catch (IllegalArgumentException e) {
            LogUtil.errorAppend("FileSenderManager", "decode Exception.", e.getMessage());
            return;
        }

        // Reads the field once into a local, so the null check and the write use the same stream.
        FileOutputStream outputStream = fileOutputStream;
        if (outputStream != null) {
            try {
                // Blocks are appended in arrival order; the index is only logged, so lines must be
                // delivered in the order they were sent.
                outputStream.write(decodeByte);
            } catch (IOException e) {
                LogUtil.error("FileSenderManager", "onReceiveFileData Exception");
            }
        }
    }

    public final void onReceiveFileEnd(String data) {
        LogUtil.error("FileSenderManager", "onReceiveFileEnd data");

        // 8 为 "END_FILE" 前缀的长度
        if (data.length() < 8) {
            LogUtil.error("FileSenderManager", "onReceiveFileEnd error, length is too short");
            IoUtils.closeQuietly(this.fileOutputStream);
            return;
        }

        String jsonData = data.substring(8);
        // The stream is closed before any check, so the file is flushed to disk and the hash
        // computed below reads every written byte.
        IoUtils.closeQuietly(this.fileOutputStream);
        this.fileOutputStream = null;
        DataPacket dataPacket = parseDataPacket(jsonData);
        if (dataPacket == null) {
            return;
        }

        String fileName = dataPacket.getFileName();

        if (fileName.isEmpty()) {
            LogUtil.error("FileSenderManager", "onReceiveFileEnd, fileName is empty");
            return;
        }

        // 文件名只能是单纯的名字, 不能跳出接收目录
        if (".".equals(fileName) || "..".equals(fileName) || !fileName.equals(new File(fileName).getName())) {
            LogUtil.error("FileSenderManager", "onReceiveFileEnd, fileName is invalid");
            return;
        }

        // Same path that createReceiveFile opened, since getReceiveDir returns the same directory
        // once it is set.
        File receiveFile = new File(getReceiveDir() + File.separator + fileName);
        if (!receiveFile.exists()) {
            LogUtil.error("FileSenderManager", "onReceiveFileEnd, file not exist");
            return;
        }

        boolean result = dataPacket.getResult();
        LogUtil.infoAppend("FileSenderManager", "onReceiveFileEnd, index ", dataPacket.getIndex(), ", fileName ",
                dataPacket.getFileName(), ", result ", dataPacket.getResult());

        // A false result means the sender reported a failed send, so the partial file is removed.
        if (!result) {
            if (!receiveFile.delete()) {
                LogUtil.error("FileSenderManager", "delete fail");
                return;
            }
        }

        String sha256 = FileHashUtils.getFileHash(receiveFile.getPath());
        // A match leaves the file in the receive directory; a mismatch deletes it.
        if (!dataPacket.getSha256().equals(sha256)) {
            LogUtil.error("FileSenderManager", "onReceiveFileEnd, file error");
            if (!receiveFile.delete()) {
                LogUtil.error("FileSenderManager", "delete fail");
            }
        }
    }

    /**
     * Returns null when the JSON is malformed, and each caller treats null as a packet to skip.
     */
    public final DataPacket parseDataPacket(String jsonData) {
        DataPacket dataPacket = null;

        try {
            dataPacket = new Gson().fromJson(jsonData, DataPacket.class);
        } catch (JsonSyntaxException e) {
            LogUtil.error("FileSenderManager", "parseDataPacket error, parse json error");
        }
        return dataPacket;
    }

    /**
     * Synchronized, so lines from different threads are handled one at a time against the shared
     * stream and counter-free receive state.
     */
    public synchronized void receiveFile(String data) {
        if (TextUtils.isEmpty(data)) {
            LogUtil.error("FileSenderManager", "receiveFile error, data is null");
            return;
        }
        // Each handler strips exactly its own prefix length, so a line must begin with the prefix
        // and be followed directly by the JSON.
        if (data.startsWith("START_FILE")) {
            onReceiveFileBegin(data);
        } else if (data.startsWith("FILE_DATA")) {
            onReceiveFileData(data);
        } else if (data.startsWith("END_FILE")) {
            onReceiveFileEnd(data);
        } else {
            LogUtil.error("FileSenderManager", "should not happen");
        }

    }

    public void sendFile(CmdData data, OutputStreamWriter writer) {
        if (data == null || writer == null) {
            LogUtil.error("FileSenderManager", "sendFile error, param is null");
            return;
        }
        // The content line is written even when the path was invalid and no file lines went out.
        doFileSendInternal(data, writer);

        writeCmdData(writer, data.getContent());
    }

    /**
     * The trailing CRLF keeps line framing intact for whatever reads the next line on the other
     * end.
     */
    public final void writeCmdData(OutputStreamWriter writer, String data) {
        try {
            writer.append(data);
            writer.append("\r\n");
            writer.flush();
        } catch (IOException e) {
            LogUtil.error("FileSenderManager", "writeCmdData error");
        }
    }

}
