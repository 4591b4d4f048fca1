/*
 * Converts a file share between the app's share objects and two wire forms: a compact stream of
 * ints, UTF strings and longs, and the android.instantshare objects. write and read must keep the
 * same field order. toOldShareInfo builds the legacy objects and fromLegacy takes them back. Only
 * file shares pass either way: other types give an IOException on write and null everywhere else.
 * The stream form carries only names and sizes, so a share read from it has no Uris, while the
 * legacy form keeps each file's Uri.
 */
package com.huawei.nearby.DTCP.share;

import android.net.Uri;

import com.huawei.nearbysdk.DTCP.fileinfo.BaseShareInfo;
import com.huawei.nearbysdk.DTCP.fileinfo.FileShareInfo;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The preview of a transfer on the data socket. From DTCP 2.0 on: the share type (6 for files),
 * the file count, then each file's name and size. A DTCP 1.0 peer takes the
 * android.instantshare classes as serialized objects instead.
 */
public class ShareInfoCodec {
    /**
     * The type tag that opens every preview; read drops the whole preview when the first int
     * differs.
     */
    private static final int TYPE_FILE = 6;

    /**
     * Writes the preview of a file share; any other share is refused with an IOException.
     */
    public static void write(BaseShareInfo shareInfo, DataOutputStream out, int peerVersion) throws IOException {
        if (!(shareInfo instanceof FileShareInfo)) {
            throw new IOException("only file shares are sent to DTCP " + peerVersion);
        }
        List<FileShareInfo.FileShareInfoItem> items = ((FileShareInfo) shareInfo).getFileList();
        // Tag, then count, then one name and size per file: read takes them back in exactly this
        // order, so a change here needs the same change there.
        out.writeInt(TYPE_FILE);
        out.writeInt(items.size());
        for (FileShareInfo.FileShareInfoItem item : items) {
            // writeUTF takes a name of at most 65535 encoded bytes and throws
            // UTFDataFormatException past that.
            out.writeUTF(item.getFileName());
            out.writeLong(item.getFileSize());
        }
    }

    /**
     * The preview the peer wrote, or null for a share type that is not known here.
     */
    public static BaseShareInfo read(DataInputStream in, int peerVersion) throws IOException {
        if (in.readInt() != TYPE_FILE) {
            return null;
        }
        // A count of zero or less gives an empty file list.
        int count = in.readInt();
        List<FileShareInfo.FileShareInfoItem> items = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            // Name before size, as write sent them; the item's Uri is null because the stream
            // carries none.
            String name = in.readUTF();
            items.add(new FileShareInfo.FileShareInfoItem(name, null, in.readLong()));
        }
        return new FileShareInfo(items);
    }

    /**
     * The DTCP 1.0 form of a file share; null for any other share.
     */
    public static android.instantshare.BaseShareInfo toOldShareInfo(BaseShareInfo shareInfo) {
        if (!(shareInfo instanceof FileShareInfo)) {
            return null;
        }
        List<android.instantshare.FileShareInfo.FileShareInfoItem> oldItems = new ArrayList<>();
        for (FileShareInfo.FileShareInfoItem item : ((FileShareInfo) shareInfo).getFileList()) {
            android.instantshare.FileShareInfo.FileShareInfoItem oldItem =
                new android.instantshare.FileShareInfo.FileShareInfoItem();
            oldItem.setFileName(item.getFileName());
            // The Uri is copied as it stands, so the legacy item refers to the same file or
            // content entry.
            oldItem.setUri(item.getUri());
            oldItem.setSize(item.getFileSize());
            oldItems.add(oldItem);
        }
        android.instantshare.FileShareInfo old = new android.instantshare.FileShareInfo();
        old.setFileItems(oldItems);
        return old;
    }

    /**
     * A share that a DTCP 1.0 peer sent; null unless it is a file share with its list.
     */
    public static BaseShareInfo fromLegacy(android.instantshare.BaseShareInfo old) {
        if (!(old instanceof android.instantshare.FileShareInfo)
            || ((android.instantshare.FileShareInfo) old).getFileItems() == null) {
            return null;
        }
        List<FileShareInfo.FileShareInfoItem> items = new ArrayList<>();
        for (android.instantshare.FileShareInfo.FileShareInfoItem oldItem
            : ((android.instantshare.FileShareInfo) old).getFileItems()) {
            Uri uri = oldItem.getUri();
            items.add(new FileShareInfo.FileShareInfoItem(oldItem.getFileName(), uri, oldItem.getSize()));
        }
        return new FileShareInfo(items);
    }
}
