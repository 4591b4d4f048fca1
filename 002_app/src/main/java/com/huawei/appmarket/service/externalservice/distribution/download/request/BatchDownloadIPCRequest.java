/*
 * Collects download entries into a list that is sent as one batch request under the method name
 * "method.batchDownloadTask". Callers fill a DownloadBuilder and pass it to addDownloadInfo, which
 * copies the builder's values into a new DownloadInfo and appends it. mSupportFunction stays 0
 * unless it is set. Both fields are marked for parcelling through CREATOR.
 */
package com.huawei.appmarket.service.externalservice.distribution.download.request;

import android.os.Parcelable;

import com.huawei.appgallery.agd.internal.support.parcelable.AutoParcelable;
import com.huawei.appgallery.agd.internal.support.parcelable.EnableAutoParcel;

import java.util.ArrayList;
import java.util.List;

@com.huawei.appgallery.agd.internal.framework.ipc.transport.data.b_2(a = 100300000)
public class BatchDownloadIPCRequest extends BaseIPCRequest {
    public static final Parcelable.Creator<BatchDownloadIPCRequest> CREATOR = new AutoParcelable.a_2<>(BatchDownloadIPCRequest.class);
    @EnableAutoParcel(a = 8, c = DownloadInfo.class)
    public List<DownloadInfo> mDownloadInfos = new ArrayList<>();
    @EnableAutoParcel(a = 9)
    public int mSupportFunction = 0;

    @Override
    public String getMethod() {
        return "method.batchDownloadTask";
    }

    /**
     * Each call builds a new entry, so reusing one builder after changing a setter appends a
     * separate entry and leaves earlier ones unchanged. Duplicates are kept, and a null builder
     * throws NullPointerException.
     */
    public void addDownloadInfo(DownloadBuilder downloadBuilder) {
        DownloadInfo downloadInfo = downloadBuilder.create();
        this.mDownloadInfos.add(downloadInfo);
    }

    public void setSupportFunction(int supportFunction) {
        this.mSupportFunction = supportFunction;
    }
}
