/*
 * Collects a contact's fields through setters and add methods, then serves two outputs. toVCard
 * writes them as vCard 3.0 text, and buildOperations appends the batch that inserts them into the
 * contacts provider. VCardComposer fills entries from provider rows, and the static type helpers
 * map provider type constants to vCard TYPE values and back. Single fields keep the last value
 * set, while phones, e-mails, addresses and websites keep every value in the order added.
 * getDisplayName is shared by both outputs and by isEmpty, so it decides whether a name is written
 * at all.
 */
package app.vcard;

import android.content.ContentProviderOperation;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Nickname;
import android.provider.ContactsContract.CommonDataKinds.Note;
import android.provider.ContactsContract.CommonDataKinds.Organization;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.provider.ContactsContract.CommonDataKinds.Website;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * One contact as a vCard carries it: name, phones, e-mails, organisation, postal addresses,
 * nickname, websites and note. It is written as vCard 3.0 text and turned into the insert
 * operations of the contacts provider.
 */
public class ContactEntry {
    /** A value with its type, e.g. a phone number of type Phone.TYPE_MOBILE. */
    public static class TypedValue {
        public final int type;

        public final String value;

        public TypedValue(int type, String value) {
            this.type = type;
            this.value = value;
        }
    }

    private String familyName;

    private String givenName;

    private String middleName;

    private String prefix;

    private String suffix;

    private String displayName;

    private String nickname;

    private String organization;

    private String title;

    private String note;

    /**
     * The lists keep every value in the order added, duplicates included.
     */
    private final List<TypedValue> phones = new ArrayList<>();

    private final List<TypedValue> emails = new ArrayList<>();

    private final List<TypedValue> addresses = new ArrayList<>();

    private final List<String> websites = new ArrayList<>();

    public String getDisplayName() {
        // An explicit display name wins over the name parts, even when they differ.
        if (displayName != null) {
            return displayName;
        }
        StringBuilder builder = new StringBuilder();
        // Parts join in reading order with single spaces, and empty ones are skipped: prefix Dr,
        // given Jane and family Doe give Dr Jane Doe.
        for (String part : new String[] {prefix, givenName, middleName, familyName, suffix}) {
            if (part != null && !part.isEmpty()) {
                if (builder.length() > 0) {
                    builder.append(' ');
                }
                builder.append(part);
            }
        }
        // Null, not an empty string, when no part is set; isEmpty and buildOperations rely on
        // that.
        return builder.length() == 0 ? null : builder.toString();
    }

    /** Structured name parts, family first as in the N property. */
    public void setName(String family, String given, String middle, String namePrefix, String nameSuffix) {
        familyName = family;
        givenName = given;
        middleName = middle;
        prefix = namePrefix;
        suffix = nameSuffix;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setOrganization(String organization, String title) {
        // A null argument keeps the earlier value, so two organization rows can merge, with the
        // company from one and the title from the other.
        if (organization != null) {
            this.organization = organization;
        }
        if (title != null) {
            this.title = title;
        }
    }

    public void setNote(String note) {
        this.note = note;
    }

    public void addPhone(int type, String number) {
        phones.add(new TypedValue(type, number));
    }

    public void addEmail(int type, String address) {
        emails.add(new TypedValue(type, address));
    }

    /** A postal address as one formatted line. */
    public void addAddress(int type, String formatted) {
        addresses.add(new TypedValue(type, formatted));
    }

    public void addWebsite(String url) {
        websites.add(url);
    }

    public boolean isEmpty() {
        // Only a name, a phone, an e-mail or a company counts; an entry with just a note,
        // nickname, title, address or website is empty, and VCardComposer leaves it out.
        return getDisplayName() == null && phones.isEmpty() && emails.isEmpty() && organization == null;
    }

    /** The contact as one vCard 3.0 block, lines ending in CRLF. */
    public String toVCard() {
        StringBuilder out = new StringBuilder();
        out.append("BEGIN:VCARD\r\nVERSION:3.0\r\n");
        // N always has five components, even when they are empty: family Doe and given Jane give
        // Doe;Jane;;;.
        line(out, "N", join(';', familyName, givenName, middleName, prefix, suffix));
        String fn = getDisplayName();
        // FN is written even when empty, because vCard 3.0 requires it next to N.
        line(out, "FN", fn == null ? "" : escape(fn));
        if (nickname != null) {
            line(out, "NICKNAME", escape(nickname));
        }
        for (TypedValue phone : phones) {
            line(out, "TEL;TYPE=" + phoneType(phone.type), phone.value);
        }
        for (TypedValue email : emails) {
            line(out, "EMAIL;TYPE=" + emailType(email.type), email.value);
        }
        for (TypedValue address : addresses) {
            // The one formatted line goes into the street component of the seven ADR components,
            // and the other six stay empty.
            line(out, "ADR;TYPE=" + addressType(address.type), ";;" + escape(address.value) + ";;;;");
        }
        if (organization != null) {
            line(out, "ORG", escape(organization));
        }
        if (title != null) {
            line(out, "TITLE", escape(title));
        }
        for (String url : websites) {
            line(out, "URL", url);
        }
        if (note != null) {
            line(out, "NOTE", escape(note));
        }
        out.append("END:VCARD\r\n");
        return out.toString();
    }

    private static void line(StringBuilder out, String name, String value) {
        out.append(name).append(':').append(value).append("\r\n");
    }

    private static String join(char separator, String... parts) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < parts.length; i++) {
            // The separator goes before every part after the first, null or not, so component
            // positions never shift.
            if (i > 0) {
                builder.append(separator);
            }
            if (parts[i] != null) {
                builder.append(escape(parts[i]));
            }
        }
        return builder.toString();
    }

    /** vCard 3.0 escapes of backslash, comma, semicolon and new line. */
    static String escape(String text) {
        // Backslashes are doubled first, because doing it later would double the backslashes the
        // other escapes just added; a,b;c becomes a\,b\;c, and a CRLF or a lone LF becomes \n.
        return text.replace("\\", "\\\\").replace(",", "\\,").replace(";", "\\;").replace("\r\n", "\\n")
            .replace("\n", "\\n");
    }

    static String phoneType(int type) {
        switch (type) {
            case Phone.TYPE_MOBILE:
                return "CELL";
            case Phone.TYPE_WORK:
                return "WORK";
            case Phone.TYPE_FAX_HOME:
            case Phone.TYPE_FAX_WORK:
                return "FAX";
            case Phone.TYPE_PAGER:
                return "PAGER";
            case Phone.TYPE_HOME:
                return "HOME";
            default:
                // Every other type, TYPE_OTHER included, is written as VOICE, which phoneTypeOf
                // reads back as TYPE_OTHER.
                return "VOICE";
        }
    }

    static int phoneTypeOf(String types) {
        // Locale.ROOT keeps the upper-casing the same whatever the device language.
        String upper = types.toUpperCase(Locale.ROOT);
        // Order matters: CELL wins over everything, FAX is tested before WORK so WORK,FAX becomes
        // TYPE_FAX_WORK, and a list of several types keeps the first match in this order.
        if (upper.contains("CELL")) {
            return Phone.TYPE_MOBILE;
        }
        if (upper.contains("FAX")) {
            return upper.contains("WORK") ? Phone.TYPE_FAX_WORK : Phone.TYPE_FAX_HOME;
        }
        if (upper.contains("PAGER")) {
            return Phone.TYPE_PAGER;
        }
        if (upper.contains("WORK")) {
            return Phone.TYPE_WORK;
        }
        if (upper.contains("HOME")) {
            return Phone.TYPE_HOME;
        }
        return Phone.TYPE_OTHER;
    }

    static String emailType(int type) {
        // Any type but work or home, custom included, is written as INTERNET, which emailTypeOf
        // reads back as TYPE_OTHER.
        return type == Email.TYPE_WORK ? "WORK" : type == Email.TYPE_HOME ? "HOME" : "INTERNET";
    }

    static int emailTypeOf(String types) {
        String upper = types.toUpperCase(Locale.ROOT);
        // WORK is tested before HOME, so a list with both gives TYPE_WORK.
        return upper.contains("WORK") ? Email.TYPE_WORK : upper.contains("HOME") ? Email.TYPE_HOME : Email.TYPE_OTHER;
    }

    static String addressType(int type) {
        // Types other than work and home are written as OTHER, which addressTypeOf reads back as
        // TYPE_OTHER.
        return type == StructuredPostal.TYPE_WORK ? "WORK" : type == StructuredPostal.TYPE_HOME ? "HOME" : "OTHER";
    }

    static int addressTypeOf(String types) {
        String upper = types.toUpperCase(Locale.ROOT);
        return upper.contains("WORK") ? StructuredPostal.TYPE_WORK
            : upper.contains("HOME") ? StructuredPostal.TYPE_HOME : StructuredPostal.TYPE_OTHER;
    }

    /**
     * Appends the operations that insert this contact: a raw contact (on the phone's local
     * account), then its data rows pointing back at it.
     */
    public ArrayList<ContentProviderOperation> buildOperations(ArrayList<ContentProviderOperation> operations) {
        // A null list starts a new one; otherwise the operations are appended to the caller's
        // list, which is also returned.
        ArrayList<ContentProviderOperation> list = operations == null ? new ArrayList<ContentProviderOperation>()
            : operations;
        // The index the raw-contact insert will take in the list, for example 3 when three
        // operations are already queued; every data row refers back to it.
        int back = list.size();
        // A null account type and name make the raw contact local to the device, with no sync
        // account.
        list.add(ContentProviderOperation.newInsert(ContactsContract.RawContacts.CONTENT_URI)
            .withValue(ContactsContract.RawContacts.ACCOUNT_TYPE, null)
            .withValue(ContactsContract.RawContacts.ACCOUNT_NAME, null)
            .build());
        String display = getDisplayName();
        // getDisplayName is null only when every name part is null or empty, so skipping the row
        // then loses no name.
        if (display != null) {
            list.add(data(back, StructuredName.CONTENT_ITEM_TYPE)
                .withValue(StructuredName.DISPLAY_NAME, display)
                .withValue(StructuredName.FAMILY_NAME, familyName)
                .withValue(StructuredName.GIVEN_NAME, givenName)
                .withValue(StructuredName.MIDDLE_NAME, middleName)
                .withValue(StructuredName.PREFIX, prefix)
                .withValue(StructuredName.SUFFIX, suffix)
                .build());
        }
        if (nickname != null) {
            list.add(data(back, Nickname.CONTENT_ITEM_TYPE).withValue(Nickname.NAME, nickname).build());
        }
        for (TypedValue phone : phones) {
            list.add(data(back, Phone.CONTENT_ITEM_TYPE).withValue(Phone.NUMBER, phone.value)
                .withValue(Phone.TYPE, phone.type).build());
        }
        for (TypedValue email : emails) {
            list.add(data(back, Email.CONTENT_ITEM_TYPE).withValue(Email.ADDRESS, email.value)
                .withValue(Email.TYPE, email.type).build());
        }
        for (TypedValue address : addresses) {
            list.add(data(back, StructuredPostal.CONTENT_ITEM_TYPE)
                .withValue(StructuredPostal.FORMATTED_ADDRESS, address.value)
                .withValue(StructuredPostal.TYPE, address.type).build());
        }
        // One organization row holds both company and title, and either may be null.
        if (organization != null || title != null) {
            list.add(data(back, Organization.CONTENT_ITEM_TYPE).withValue(Organization.COMPANY, organization)
                .withValue(Organization.TITLE, title).build());
        }
        for (String url : websites) {
            list.add(data(back, Website.CONTENT_ITEM_TYPE).withValue(Website.URL, url).build());
        }
        if (note != null) {
            list.add(data(back, Note.CONTENT_ITEM_TYPE).withValue(Note.NOTE, note).build());
        }
        return list;
    }

    private static ContentProviderOperation.Builder data(int rawContactIndex, String mimeType) {
        // At applyBatch, the back reference fills RAW_CONTACT_ID with the id returned by the
        // insert at that index, so the list must be applied as one batch, in order.
        return ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
            .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, rawContactIndex)
            .withValue(ContactsContract.Data.MIMETYPE, mimeType);
    }
}
