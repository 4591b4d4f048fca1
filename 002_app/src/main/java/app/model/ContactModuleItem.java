/*
 * A ModuleItem for leaf modules that can carry the account it belongs to, held in a
 * ContactInfoBuilder. compareTo groups modules by account kind and then by account name, and puts
 * modules without an account last. The size helpers read the inherited totalSize, checkedSize and
 * checked fields. The excluded, leafModule and settingsItem flags have setters but no getters in
 * this class.
 */
package app.model;

import android.graphics.drawable.Drawable;

/**
 * A leaf module of the selection screens: one contacts account, a recorder or settings entry,
 * a gallery part. Besides what every module holds it may carry the account it belongs to.
 */
public class ContactModuleItem extends ModuleItem implements Comparable<ContactModuleItem> {
    private ContactInfoBuilder contactInfo;

    private boolean excluded;

    private boolean leafModule;

    private boolean settingsItem;

    public ContactModuleItem(int type) {
        super(type);
    }

    public ContactModuleItem(String logicName, int nameResId, int iconResId, int type) {
        super(logicName, nameResId, iconResId, type);
    }

    public int getTitleResId() {
        return nameResId;
    }

    public ContactInfoBuilder getContactInfo() {
        return contactInfo;
    }

    public ContactInfoBuilder getInfoBuilder() {
        return contactInfo;
    }

    public void setContactInfo(ContactInfoBuilder contactInfo) {
        this.contactInfo = contactInfo;
    }

    /**
     * Whether the module holds data beyond its counted items, such as chats or synced records:
     * its bytes are more than zero.
     */
    public boolean hasSyncData() {
        // Either size above 0 is enough; for example, totalSize 0 with checkedSize 12 gives true.
        return totalSize > 0 || checkedSize > 0;
    }

    public boolean hasChatData() {
        return hasSyncData();
    }

    public boolean isDataAvailable() {
        return hasSyncData();
    }

    /**
     * Adds the module's bytes to a running sum when it is selected.
     *
     * @param sum the sum so far
     * @return the new sum
     */
    public long accumulateSize(long sum) {
        // With a sum of 100 and a selected module of 40 bytes, the result is 140. An unselected
        // module returns 100 unchanged. A long that overflows wraps around with no check.
        return checked ? sum + totalSize : sum;
    }

    public void setExcluded(boolean excluded) {
        this.excluded = excluded;
    }

    public void setLeafModule(boolean leafModule) {
        this.leafModule = leafModule;
    }

    public void setSettingsItem(boolean settingsItem) {
        this.settingsItem = settingsItem;
    }

    public void setSupportClone(boolean supported) {
        // Only forwards to the inherited setSupported.
        setSupported(supported);
    }

    /**
     * Accounts sort by kind (phone, SIM card, then online accounts), then by account name;
     * modules without an account come last.
     */
    @Override
    public int compareTo(ContactModuleItem other) {
        // Passing a null other throws a NullPointerException. If only this module lacks an
        // account, Boolean.compare(true, false) gives 1, so it sorts after the other. If both lack
        // one, the result is 0.
        if (contactInfo == null || other.contactInfo == null) {
            return Boolean.compare(contactInfo == null, other.contactInfo == null);
        }
        // Sorts by kind from low to high: 0 phone, then 1 SIM card, then online accounts.
        int byType = Integer.compare(contactInfo.getContactType(), other.contactInfo.getContactType());
        if (byType != 0) {
            return byType;
        }
        // A null name counts as "", so it sorts before any named account of the same kind. Names
        // compare by case-sensitive String order.
        String name = contactInfo.getAccountName() == null ? "" : contactInfo.getAccountName();
        String otherName = other.contactInfo.getAccountName() == null ? "" : other.contactInfo.getAccountName();
        return name.compareTo(otherName);
    }

    /**
     * The account a contacts module belongs to: name, type, kind (0 phone, 1 SIM card, else an
     * online account), and how it is shown.
     */
    public static class ContactInfoBuilder {
        private String accountName;

        private String accountType;

        /**
         * The first sort key in compareTo and the last field appendTo writes.
         */
        private int contactType;

        private Drawable accountIcon;

        private int accountLabelRes;

        public String getAccountName() {
            return accountName;
        }

        public void setAccountName(String accountName) {
            this.accountName = accountName;
        }

        public String getAccountType() {
            return accountType;
        }

        public void setAccountType(String accountType) {
            this.accountType = accountType;
        }

        public int getContactType() {
            return contactType;
        }

        public void setContactType(int contactType) {
            this.contactType = contactType;
        }

        public void setAccountIcon(Drawable accountIcon) {
            this.accountIcon = accountIcon;
        }

        public void setAccountLabelRes(int accountLabelRes) {
            this.accountLabelRes = accountLabelRes;
        }

        /**
         * Writes the account as "name#type#kind" after what the builder holds.
         *
         * @param builder the text so far
         * @return the same builder
         */
        public StringBuilder appendTo(StringBuilder builder) {
            // Null name or type parts are written as "null"; for example, "a", "b" and 2 give
            // "a#b#2". The icon and label resource are not written. The same builder is returned
            // so calls can be chained.
            return builder.append(accountName).append('#').append(accountType).append('#').append(contactType);
        }
    }
}
