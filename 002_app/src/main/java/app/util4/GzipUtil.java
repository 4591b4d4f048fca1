/*
 * Gzip-compresses a byte array in memory and returns the compressed bytes, giving an empty array
 * for null input.
 */
package app.util4;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.zip.GZIPOutputStream;

import market.log.MarketLog;

/**
 * GzipUtil.java
 *
 * <p>Gzip工具类 <br>
 */
public abstract class GzipUtil {

  /**
   * 压缩二进制数据
   *
   * @param dataToCompress 要压缩的二进制数据
   * @return 返回压缩后的二进制
   */
  public static byte[] compress(final byte[] dataToCompress) {
    if (dataToCompress == null) {
      return new byte[] {};
    }
    ByteArrayOutputStream dest = new ByteArrayOutputStream();
    DataOutputStream outStream = null;
    try {
      // GZIPOutputStream rejects a buffer size of zero
      outStream =
          new DataOutputStream(
              new GZIPOutputStream(dest, Math.max(dataToCompress.length, 1)));
      outStream.write(dataToCompress, 0, dataToCompress.length);
      outStream.flush();
    } catch (IOException e) {
      MarketLog.logErrorWithThrowable("GZIPUtil", "gzip error!", e);
    } finally {
      if (outStream != null) {
        try {
          // Closing finishes the stream and writes the gzip trailer, so the output is complete
          // only after this step; an IO error is logged and whatever was written is still
          // returned.
          outStream.close();
        } catch (IOException e) {
          MarketLog.logErrorWithThrowable("GZIPUtil", "", e);
        }
      }
    }
    return dest.toByteArray();
  }
}
