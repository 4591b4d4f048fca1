/*
 * Builds and checks 97-byte reconnect packets. Each packet is a 65-byte body (a command byte, a
 * 32-byte session field and a 32-byte random) followed by an HMAC of that body. The MAC key is
 * derived by computeHash from the packet's random and the reconnect key cached in
 * ConnectDataCache. buildRequest (command 0) and buildResponse (command 1) share buildPacket.
 * isValidPacket rederives the key and checks the MAC, and parseResponse turns a valid request into
 * its matching response.
 */
package app.reconnect;

import app.crypto.HmacUtils;
import app.crypto.MacUtil;
import device.wifi.ConnectDataCache;

public class CryptoUtil {

    /**
     * Returns HmacUtils.hmacRaw of data under sessionKey. This tag is what follows the 65-byte
     * body.
     */
    public static byte[] crypt(byte[] data, byte[] sessionKey) {
        return HmacUtils.hmacRaw(sessionKey, data);
    }

    public static boolean verifyMac(byte[] data, byte[] sessionKey) {
        // Precondition: data must hold at least 65 bytes, otherwise arraycopy throws. Both callers
        // check for 97 bytes first.
        byte[] checkData = new byte[65];
        System.arraycopy(data, 0, checkData, 0, 65);
        byte[] crypted = crypt(checkData, sessionKey);
        // Rejects a missing MAC or one that would run past the end of data. For example, a 32-byte
        // MAC needs data of at least 97 bytes.
        if(crypted == null || crypted.length == 0 || 65 + crypted.length > data.length){
            return false;
        }
        // Bytes after the MAC are ignored. Only the MAC span is compared.
        for(int i=0;i<crypted.length; i++){
            if(crypted[i] != data[65+i]){
                return false;
            }
        }
        return true;
    }

    /**
     * 构建连接请求数据包
     *
     * @param clientSessionKey 客户端侧生成的随机数
     * @param clientRandom     客户端侧生成的随机数
     * @param sessionKey       会话秘钥
     * @param command          命令类型
     * @return 请求数据包
     */
    public static byte[] buildPacket(byte[] clientSessionKey, byte[] clientRandom, byte[] sessionKey, byte command) {
        // Null inputs or an empty key yield an empty array, which sendAndWaitAck rejects as
        // shorter than one byte.
        if (clientSessionKey == null || clientRandom == null || sessionKey == null || sessionKey.length == 0) {
            return new byte[0];
        }

        // data : command + sessionKey + rand + hMac
        //  1       32         32          32
        byte[] data = new byte[65];
        data[0] = command;
        // The two 32-byte fields fill bytes 1 to 64. Longer inputs would overflow the 65-byte body
        // and throw.
        System.arraycopy(clientSessionKey, 0, data, 1, clientSessionKey.length);
        System.arraycopy(clientRandom, 0, data, 1 + clientSessionKey.length, clientRandom.length);
        byte[] hMac = crypt(data, sessionKey);

        // If the MAC is null or shorter than 32 bytes, the tail of the packet stays zero.
        byte[] pktData = new byte[97];
        System.arraycopy(data, 0, pktData, 0, 65);
        if (hMac != null && hMac.length > 0) {
            System.arraycopy(hMac, 0, pktData, 65, hMac.length);
        }
        return pktData;
    }

    /**
     * 构建请求数据包
     */
    public static byte[] buildRequest(byte[] clientSessionKey, byte[] clientRandom, byte[] sessionKey) {
        // Command 0 marks a request. isValidPacket accepts only a first byte of 0.
        return buildPacket(clientSessionKey, clientRandom, sessionKey, (byte) 0);
    }

    /**
     * 构建应答数据包
     */
    public static byte[] buildResponse(byte[] serverSessionKey, byte[] sessionKey) {
        // A response carries an all-zero random field.
        byte[] clientRandom = new byte[32];
        return buildPacket(serverSessionKey, clientRandom, sessionKey, (byte) 1);
    }

    /**
     * 解析应答数据包
     */
    public static byte[] parseResponse(byte[] pktData) {
        // An empty result is stored by ReconnectServer as its expected response, but run skips the
        // ack path when it is empty.
        if (pktData == null || pktData.length < 97) {
            return new byte[0];
        }
        byte[] clientRandom = new byte[32];
        // The random is read from bytes 33 to 64, and the session field from bytes 1 to 32.
        System.arraycopy(pktData, 1 + 32, clientRandom, 0, 32);
        byte[] sessionKey = computeHash(clientRandom);

        byte[] serverSessionKey = new byte[32];
        System.arraycopy(pktData, 1, serverSessionKey, 0, 32);

        // The response rebuilds the client's own session field under the same derived key. This
        // equals the responsePacket that ReconnectClient.prepareSession precomputed, as long as
        // both sides hold the same reconnect key.
        byte[] response = buildResponse(serverSessionKey, sessionKey);
        return response;
    }

    public static byte[] computeHash(byte[] clientRandom) {
        // Both peers read the reconnect key from this singleton. Different keys make every MAC
        // check fail.
        ConnectDataCache dataCache = ConnectDataCache.getInstance();
        String key = dataCache.getReconnectKey();
        return MacUtil.calculateMac(key, clientRandom);
    }

    /**
     * 验证数据包有效性
     */
    public static boolean isValidPacket(byte[] pktData) {
        if (pktData == null) {
            return false;
        }
        if (pktData.length >= 97 && pktData[0] == 0) { // 校验数据包长度和第一个字节
            // 获取 clientRandom
            byte[] clientRandom = new byte[32];
            System.arraycopy(pktData, 1 + 32, clientRandom, 0, 32);
            // 获取会话秘钥
            byte[] sessionKey = computeHash(clientRandom);
            // 获取传入的mac，并重新计算mac，比对是否一致
            return verifyMac(pktData, sessionKey);
        }
        return false;
    }

    /**
     * 判断字节数组是否以另一个数组开头
     *
     * @param header the header of prefix array
     * @param array  all
     * @return true 如果 array 以 header 开头
     */
    public static boolean hasPrefix(byte[] header, byte[] array) {
        // An empty header matches any non-null array.
        if ((header == null) || (array == null) || (header.length > array.length)) {
            return false;
        }
        int size = header.length;
        for (int i = 0; i < size; i++) {
            if (header[i] != array[i]) {
                return false;
            }
        }
        return true;
    }
}
