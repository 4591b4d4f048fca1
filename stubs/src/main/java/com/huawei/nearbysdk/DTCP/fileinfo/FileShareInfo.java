package com.huawei.nearbysdk.DTCP.fileinfo;

import android.net.Uri;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the nearby SDK's shared files: the file items and their total size.
 */
public class FileShareInfo extends BaseShareInfo {
    private static final long serialVersionUID = 1L;

    private final List<FileShareInfoItem> items = new ArrayList<>();

    public FileShareInfo(List<FileShareInfoItem> files) {
        if (files != null) {
            items.addAll(files);
        }
    }

    public List<FileShareInfoItem> getFileInfoItems() {
        return items;
    }

    public List<FileShareInfoItem> getFileList() {
        return items;
    }

    public long getTotalSize() {
        long total = 0;
        for (FileShareInfoItem item : items) {
            total += item.getFileSize();
        }
        return total;
    }

    /** One shared file: its name, content Uri and size. */
    public static class FileShareInfoItem implements Serializable {
        private static final long serialVersionUID = 1L;

        private final String fileName;
        private final String uri;
        private final long size;

        public FileShareInfoItem(String fileName, Uri uri, long size) {
            this.fileName = fileName;
            this.uri = uri == null ? null : uri.toString();
            this.size = size;
        }

        public String getFileName() {
            return fileName;
        }

        public Uri getUri() {
            return uri == null ? null : Uri.parse(uri);
        }

        public long getFileSize() {
            return size;
        }
    }
}
