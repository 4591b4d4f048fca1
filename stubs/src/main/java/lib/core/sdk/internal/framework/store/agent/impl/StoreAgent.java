package lib.core.sdk.internal.framework.store.agent.impl;

import android.util.Log;

import com.huawei.appgallery.marketinstallerservice.internal.framework.storekit.bean.RequestBean;
import com.huawei.appgallery.marketinstallerservice.internal.framework.storekit.bean.ResponseBean;

/**
 * Stand-in for the app market SDK's store client. The app market's store server is not available
 * here: every call answers at once with response code 1 (no connection) and no result.
 */
public final class StoreAgent {
    private static final int NO_CONNECTION = 1;

    private StoreAgent() {
    }

    public static ResponseBean invoke(RequestBean request) {
        Log.i("StoreAgent", "store not available: " + request.getClass().getSimpleName());
        ResponseBean response = new ResponseBean();
        response.setResponseCode(NO_CONNECTION);
        return response;
    }
}
