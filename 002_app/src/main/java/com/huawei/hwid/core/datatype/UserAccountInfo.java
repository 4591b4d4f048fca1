/*
 * Immutable pair of an account type and account text, parcelled as two strings and rebuilt by
 * CREATOR.
 */
package com.huawei.hwid.core.datatype;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A bound account entry (a phone number or mail address of the account): its type ("1"/"5"
 * mail, "2"/"6" phone) and the account text. Travels in intents.
 */
public class UserAccountInfo implements Parcelable {
    public static final Parcelable.Creator<UserAccountInfo> CREATOR = new Parcelable.Creator<UserAccountInfo>() {
        @Override
        public UserAccountInfo createFromParcel(Parcel in) {
            // Java evaluates arguments left to right, so the first string read becomes
            // accountType, matching the order in writeToParcel.
            return new UserAccountInfo(in.readString(), in.readString());
        }

        @Override
        public UserAccountInfo[] newArray(int size) {
            return new UserAccountInfo[size];
        }
    };

    private final String accountType;
    private final String userAccount;

    public UserAccountInfo(String accountType, String userAccount) {
        this.accountType = accountType;
        this.userAccount = userAccount;
    }

    public String getAccountType() {
        return accountType;
    }

    public String getUserAccount() {
        return userAccount;
    }

    @Override
    public int describeContents() {
        // 0 means the parcelled contents hold no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here must match the read order in createFromParcel.
        dest.writeString(accountType);
        dest.writeString(userAccount);
    }
}
