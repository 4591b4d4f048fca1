/*
 * Process-wide holder, reached through getInstance, of the head image bytes for receive sessions.
 */
package com.huawei.nearby.DTCP;

/**
 * The head image that a receive session sends to the sender: the picture of the signed-in
 * account.
 */
public class HeadImageManager {
    /**
     * Built eagerly when the class loads, so getInstance needs no locking.
     */
    private static final HeadImageManager INSTANCE = new HeadImageManager();

    public static HeadImageManager getInstance() {
        return INSTANCE;
    }

    /**
     * Null when there is no picture, and the sender then gets no image. The account SDK of this
     * system signs no one in and hands out no picture.
     */
    public byte[] getHeadImage() {
        return null;
    }
}
