/*
 * Response bean that adds a single MarketInfo field, hiAppInfo, to the library's ResponseBean, and
 * marks it with InstallerNetTransmission for that library's transfer handling.
 */
package app.installer.bean;

import com.huawei.appgallery.marketinstallerservice.api.MarketInfo;
import com.huawei.appgallery.marketinstallerservice.internal.framework.storekit.bean.InstallerNetTransmission;
import com.huawei.appgallery.marketinstallerservice.internal.framework.storekit.bean.ResponseBean;

public class InstallResponseBean extends ResponseBean {
    @InstallerNetTransmission
    private MarketInfo hiAppInfo = null;

    public MarketInfo getHiAppInfo() {
        return this.hiAppInfo;
    }

    public void setHiAppInfo(MarketInfo marketInfo) {
        this.hiAppInfo = marketInfo;
    }
}
