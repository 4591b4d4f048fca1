/*
 * Supplies an account_type condition only on devices PhoneUtil reports as Huawei phones, and an
 * empty string elsewhere; addBuilder ignores its argument and returns this, so it holds no
 * sub-builders.
 */
package app.account.filter;

import android.content.Context;

import app.device2.PhoneUtil;
import app.filter.FilterBuilder;

/**
 * Classname：HuaweiPhoneAccountFilter
 * Description：华为手机上获取账户过滤条件语句
 */
public class HuaweiPhoneAccountFilter implements FilterBuilder{
    public Context context;

    public HuaweiPhoneAccountFilter(Context context){
        this.context = context;
    }

    @Override
    public FilterBuilder addBuilder(FilterBuilder filter) {
        return this;
    }

    @Override
    public String build() {
        if(PhoneUtil.isHuaweiPhone(context)){
            return "(account_type is null or account_type in ('com.android.huawei.phone'))";
        }
        return  "";
    }
}
