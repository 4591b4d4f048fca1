/*
 * Builds a SQL selection for rows that are not deleted and whose account_id is in a subquery on
 * accounts, filtered by the conditions from a DefaultFilterBuilder chain. The constructor seeds
 * that chain with HuaweiPhoneAccountFilter and AccountTypeFilter, and addBuilder appends further
 * builders.
 */
package app.account.filter;

import android.content.Context;

import app.filter.DefaultFilterBuilder;
import app.filter.FilterBuilder;

import java.util.Locale;

/**
 * Classname：AccountFilterBuilder
 * Description：构造账户过滤条件语句
 */
public class AccountFilterBuilder implements FilterBuilder{

    public Context context;
    public FilterBuilder chain = new DefaultFilterBuilder();

    public AccountFilterBuilder(Context context){
        this.context = context;
        initBuilders();
    }

    public final void initBuilders(){
        chain.addBuilder(new HuaweiPhoneAccountFilter(context))
                .addBuilder(new AccountTypeFilter(context));
    }

    @Override
    public FilterBuilder addBuilder(FilterBuilder builder){
        // Null builders are skipped rather than passed on to the chain.
        if(builder != null){
            chain.addBuilder(builder);
        }
        return this;
    }

    @Override
    public String build() {
        return String.format(Locale.ROOT, "deleted = 0 AND account_id in " +
                "(select _id from accounts where %s)", chain.build());
    }
}
