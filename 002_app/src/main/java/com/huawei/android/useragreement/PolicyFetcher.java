/*
 * Each fetch call starts a new thread. loadToFile gets the document text from ProtocolUtils and
 * writes it to the policy folder under the app's files directory, and the thread then messages the
 * handler with the path or the failure code. Every failure inside loadToFile ends as a null path,
 * so the handler always gets exactly one message unless the handler itself is null.
 */
package com.huawei.android.useragreement;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import app.log.Logger2;
import app.util2.ProtocolUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * Loads the end-user agreement (policy type 0) or the privacy policy (policy type 3) that the app
 * ships, stores it as a local HTML file and tells the handler: 563079 with the file path in obj,
 * or 563081 when the document cannot be had. The work runs on its own thread.
 */
public class PolicyFetcher {
    private static final String TAG = "PolicyFetcher";
    private static final int MSG_POLICY_LOADED = 563079;
    private static final int MSG_POLICY_FAILED = 563081;
    /**
     * Policy type 3 is looked up as protocol 1, and every other policy type, not only 0, as
     * protocol 5.
     */
    private static final int POLICY_TYPE_PRIVACY = 3;
    private static final int PROTOCOL_USER_AGREEMENT = 5;
    private static final int PROTOCOL_PRIVACY = 1;

    private final Context context;
    private final Handler handler;
    private final String version;
    private final int policyType;

    /**
     * @param version    suffix of the stored file name, so that several versions of one document
     *                   can stand side by side; empty for the current one
     * @param policyType 0 for the end-user agreement, 3 for the privacy policy
     */
    public PolicyFetcher(Context context, Handler handler, String version, int policyType) {
        this.context = context;
        this.handler = handler;
        // A null version becomes empty, so the file name never holds the text "null".
        this.version = version == null ? "" : version;
        this.policyType = policyType;
    }

    public void fetch() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String path = loadToFile();
                // Without a handler the file is still written, but no one hears of it.
                if (handler == null) {
                    return;
                }
                if (path == null) {
                    handler.sendEmptyMessage(MSG_POLICY_FAILED);
                } else {
                    // The absolute path travels in msg.obj.
                    handler.obtainMessage(MSG_POLICY_LOADED, path).sendToTarget();
                }
            }
        }, TAG).start();
    }

    private String loadToFile() {
        if (context == null) {
            return null;
        }
        int type = policyType == POLICY_TYPE_PRIVACY ? PROTOCOL_PRIVACY : PROTOCOL_USER_AGREEMENT;
        String text = ProtocolUtils.getProtocolText(context, type);
        // Null or empty text counts as no document.
        if (TextUtils.isEmpty(text)) {
            Logger2.error(TAG, "no policy document for type ", policyType);
            return null;
        }
        File dir = new File(context.getFilesDir(), "policy");
        // mkdirs runs only when the folder is missing, and if it fails the load ends.
        if (!dir.exists() && !dir.mkdirs()) {
            Logger2.error(TAG, "cannot create policy folder");
            return null;
        }
        // For example, policy type 3 with version "v2" gives policy_3v2.html, and with no version
        // it gives policy_3.html.
        File file = new File(dir, "policy_" + policyType + version + ".html");
        // FileOutputStream overwrites an earlier file of the same name, and try-with-resources
        // closes it on success and on failure alike.
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            Logger2.error(TAG, "write policy failed");
            return null;
        }
        return file.getAbsolutePath();
    }
}
