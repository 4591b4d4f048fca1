/*
 * XML-file store handler whose files use the .xml extension. close finishes the document by ending
 * the root tag, then syncs and closes the output stream and releases the file and values. Errors
 * are logged instead of thrown.
 */
package com.brarodor.android.clone.filebackup.store;

import android.content.ContentValues;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.xmlpull.v1.XmlSerializer;

import com.brarodor.android.clone.filebackup.utils.BackupLog;

public class XmlStoreHandler extends StoreHandler {
    private ContentValues values = null;
    private File file = null;
    private FileOutputStream outputStream = null;
    private XmlSerializer serializer = null;
    private String rootTag = null;

    public XmlStoreHandler() {
        this.extension = ".xml";
    }

    public synchronized void close() {
        if (this.serializer != null) {
            try {
                // Uses the empty namespace and the stored root tag name.
                this.serializer.endTag("", this.rootTag);
                this.serializer.endDocument();
            } catch (IllegalArgumentException e) {
                BackupLog.logError("StoreHandlerXml", "close serializer IllegalArgumentException", e);
            } catch (IllegalStateException e) {
                BackupLog.logError("StoreHandlerXml", "close serializer IllegalStateException", e);
            } catch (IOException e) {
                BackupLog.logError("StoreHandlerXml", "close serializer IOException", e);
            }

            // Nulled even when ending failed, so a later close does not try to end the document
            // again.
            this.serializer = null;
        }

        if (this.outputStream != null) {
            try {
                // Forces written bytes to the device; the stream is still closed in finally when
                // sync throws.
                this.outputStream.getFD().sync();
            } catch (IOException e) {
                BackupLog.logError("StoreHandlerXml", "close outputStream IOException", e);
            } finally {
                try {
                    this.outputStream.close();
                } catch (IOException e) {
                    BackupLog.logError("StoreHandlerXml", "close outputStream IOException", e);
                }

            }

            this.outputStream = null;
        }

        if (this.file != null) {
            this.file = null;
        }

        if (this.values != null) {
            this.values.clear();
            this.values = null;
        }

    }

    @Override
    protected void finalize() {
        this.close();
    }
}
