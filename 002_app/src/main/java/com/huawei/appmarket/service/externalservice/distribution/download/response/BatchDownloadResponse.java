/*
 * Carries the reply to a batch download: an overall int result and a map from string keys to
 * per-entry status codes. Both fields are marked for parcelling through CREATOR. The constants
 * list the status codes: 0 means the download started, and 1 to 6 each name a failure reason.
 */
package com.huawei.appmarket.service.externalservice.distribution.download.response;

import android.os.Parcelable;

import androidx.annotation.NonNull;

import com.huawei.appgallery.agd.internal.framework.ipc.transport.data.BaseIPCResponse;
import com.huawei.appgallery.agd.internal.support.parcelable.AutoParcelable;
import com.huawei.appgallery.agd.internal.support.parcelable.EnableAutoParcel;

import java.util.HashMap;
import java.util.Map;

public class BatchDownloadResponse extends BaseIPCResponse {
    public static final int DOWNLOAD_FAIL_BY_OTHER_MEDIA = 5;
    public static final int DOWNLOAD_FAIL_CHILD_MODEL = 6;
    public static final int DOWNLOAD_FAIL_HIAPP_LIMIT = 3;
    public static final int DOWNLOAD_FAIL_INFO_ERROR = 4;
    public static final int DOWNLOAD_FAIL_LOCAL_HIGHER_VERSION = 2;
    public static final int DOWNLOAD_FAIL_NOT_ON_SHELF = 1;
    public static final int START_DOWNLOAD_RESULT_SUCCESS = 0;
    public static final Parcelable.Creator<BatchDownloadResponse> CREATOR = new AutoParcelable.a_2<>(BatchDownloadResponse.class);
    @EnableAutoParcel(a = 2)
    public HashMap<String, Integer> mDownloadResults = new HashMap<>();
    @EnableAutoParcel(a = 1)
    public int mResult;

    /**
     * Returns the field itself, not a copy, so changes a caller makes to the map also change this
     * response.
     */
    @NonNull
    public Map<String, Integer> getDownloadResults() {
        return this.mDownloadResults;
    }

    public int getResult() {
        return this.mResult;
    }
}
