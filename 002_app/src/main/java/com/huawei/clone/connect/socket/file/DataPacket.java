/*
 * Carries one unit of the file-transfer protocol. It is turned into JSON for sending and parsed
 * back on receipt. A packet is assembled through the nested Builder, whose setters chain and whose
 * build copies every field into an immutable packet. The packet type, one of the PacketType
 * constants, decides which fields carry meaning: start packets hold name and size, data packets
 * hold a Base64 block and its byte count, and end packets hold name, result flag and hash.
 */
package com.huawei.clone.connect.socket.file;

import com.google.gson.Gson;

/**
 * Socket 传递时, 每个数据包就是一个 DataPacket
 */
public class DataPacket {
    /**
     * Field names double as JSON keys, both in toString and in Gson parsing on the receiving side,
     * so renaming any field changes the wire format for both ends.
     */
    private final int mPacketType;
    private final long mIndex;
    private final String mFileName;
    private final long mFileSize;
    private final String mDataBlock;
    /**
     * Byte count of the raw block before Base64 encoding, e.g. 102400 for a full block whose
     * encoded text is 136536 characters.
     */
    private final long mBlockSize;
    private final boolean isResult;
    private final String mSha256;

    @Override
    public String toString() {
        // Gson leaves out null fields by default, so a data packet's JSON has no file name or hash
        // key, and a receiver reads those as null.
        return new Gson().toJson(this);
    }

    /**
     * Reached only from Builder.build; Gson parsing fills the final fields without running it.
     */
    private DataPacket(final DataPacket.Builder builder) {
        mPacketType = builder.mPacketType;
        mIndex = builder.mIndex;
        mFileName = builder.mFileName;
        mFileSize = builder.mFileSize;
        mDataBlock = builder.mDataBlock;
        mBlockSize = builder.mBlockSize;
        isResult = builder.isResult;
        mSha256 = builder.mSha256;
    }

    /**
     * 数据块的大小
     * @return 数据块的大小, 单位 Byte
     */
    public long getBlockSize() {
        return mBlockSize;
    }

    /**
     * 获取这次传输的类型
     * @return 文件传输的类型, 有
     * {@link com.huawei.clone.connect.socket.file.DataPacket.PacketType#TYPE_START},
     * {@link com.huawei.clone.connect.socket.file.DataPacket.PacketType#TYPE_DATA},
     * {@link com.huawei.clone.connect.socket.file.DataPacket.PacketType#TYPE_END}
     */
    public int getCmdType() {
        return mPacketType;
    }

    /**
     * 获取本次传输的文件数据块
     * @return 本次传输内容
     */
    public String getDataBlock() {
        return mDataBlock;
    }

    /**
     * 获取本次传输的文件名字
     * @return 当前传输文件名字
     */
    public String getFileName() {
        return mFileName;
    }

    /**
     * 获取本次传输文件的大小
     * @return 当前文件的大小
     */
    public long getFileSize() {
        return mFileSize;
    }

    /**
     * 获取当前这个数据块的序列号
     * @return 当前数据块的序列号
     */
    public long getIndex() {
        return mIndex;
    }

    /**
     * 获取当前文件的传输结果, 是传给接收方的, 代表了发送方是否完整发送了文件
     * @return 是否发送成功
     */
    public boolean getResult() {
        return isResult;
    }

    /**
     * 获取当前 packet 中保存的哈希值
     * <p>
     * 接收方得到的是发送方传来的哈希值
     * @return 获取这个数据包保存的哈希值
     */
    public String getSha256() {
        return mSha256;
    }

    /**
     * DataPacket 的 Builder 类
     */
    public static class Builder {
        /**
         * Unset builder fields keep the Java defaults of 0, null and false, and the packet carries
         * those defaults for fields its type does not use.
         */
        private int mPacketType;
        private long mIndex;
        private String mFileName;
        private long mFileSize;
        private String mDataBlock;
        private long mBlockSize;
        private boolean isResult;
        private String mSha256;

        /**
         * Each call makes a new packet from the builder's current values, so one builder can yield
         * several packets.
         */
        public DataPacket build() {
            return new DataPacket(this);
        }

        public DataPacket.Builder setBlockSize(long blockSize) {
            mBlockSize = blockSize;
            return this;
        }

        public DataPacket.Builder setDataBlock(String dataBlock) {
            mDataBlock = dataBlock;
            return this;
        }

        public DataPacket.Builder setFileName(String fileName) {
            mFileName = fileName;
            return this;
        }

        public DataPacket.Builder setFileSize(long fileSize) {
            mFileSize = fileSize;
            return this;
        }

        public DataPacket.Builder setIndex(long index) {
            mIndex = index;
            return this;
        }

        public DataPacket.Builder setPacketType(int packetType) {
            mPacketType = packetType;
            return this;
        }

        public DataPacket.Builder setResult(boolean result) {
            isResult = result;
            return this;
        }

        public DataPacket.Builder setSha256(String sha256) {
            mSha256 = sha256;
            return this;
        }
    }

    /**
     * 这次传送文件的消息类型的统一枚举
     */
    public static class PacketType {
        /**
         * 标明这是一个这次传送文件的开始
         */
        public static final int TYPE_START = 0;
        /**
         * 标明这是一个传输这次文件的数据
         */
        public static final int TYPE_DATA = 1;
        /**
         * 标明这是一个这次文件传送的结束
         */
        public static final int TYPE_END = 2;
    }
}
