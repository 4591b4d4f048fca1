/*
 * Builds an SQL selection on account_type from the accounts AccountManager reports when build is
 * called, so the result follows accounts added or removed after construction.
 */
package app.account.filter;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.database.DatabaseUtils;

import java.util.LinkedHashSet;
import java.util.Set;

import app.filter.FilterBuilder;

/**
 * Keeps the contacts of the accounts this phone holds: rows with no account (the phone's own)
 * or with the type of an account that AccountManager lists.
 */
public class AccountTypeFilter implements FilterBuilder {
    private final Context context;

    public AccountTypeFilter(Context context) {
        this.context = context;
    }

    @Override
    public FilterBuilder addBuilder(FilterBuilder builder) {
        return this;
    }

    @Override
    public String build() {
        Set<String> types = new LinkedHashSet<>();
        for (Account account : AccountManager.get(context).getAccounts()) {
            // Each type is quoted and escaped for SQL, and the set drops duplicates while keeping
            // their order. Accounts of types a and b give "account_type in ('a','b')".
            types.add(DatabaseUtils.sqlEscapeString(account.type));
        }
        if (types.isEmpty()) {
            return "account_type is null";
        }
        return "account_type is null or account_type in (" + String.join(",", types) + ")";
    }
}
