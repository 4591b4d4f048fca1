/*
 * Reads every row of the contacts provider's data table in one query. It groups the rows by raw
 * contact id into ContactEntry objects through addRow, then turns each non-empty entry into its
 * vCard. composeCards keeps the cards apart by raw contact id, while compose joins them into one
 * text. Each call queries the provider again; nothing is cached between calls.
 */
package app.vcard;

import android.content.ContentResolver;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Nickname;
import android.provider.ContactsContract.CommonDataKinds.Note;
import android.provider.ContactsContract.CommonDataKinds.Organization;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.provider.ContactsContract.CommonDataKinds.Website;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Writes the contacts of the contacts provider as vCard 3.0 text, one card per raw contact.
 */
public class VCardComposer {
    private final ContentResolver resolver;

    public VCardComposer(ContentResolver resolver) {
        this.resolver = resolver;
    }

    /** Every contact's data rows, grouped by raw contact, as ContactEntries in id order. */
    private Map<Long, ContactEntry> readContacts() {
        Map<Long, ContactEntry> entries = new LinkedHashMap<>();
        // Sorting by raw contact id makes the LinkedHashMap hold entries in ascending id order;
        // try-with-resources closes the cursor, and a null cursor yields an empty map.
        try (Cursor cursor = resolver.query(ContactsContract.Data.CONTENT_URI, null, null, null,
            ContactsContract.Data.RAW_CONTACT_ID)) {
            if (cursor == null) {
                return entries;
            }
            while (cursor.moveToNext()) {
                // getColumnIndexOrThrow throws IllegalArgumentException if the column is missing,
                // unlike the lenient text helper.
                long rawId = cursor.getLong(cursor.getColumnIndexOrThrow(ContactsContract.Data.RAW_CONTACT_ID));
                // Rows of one raw contact share one entry whatever order they arrive in.
                ContactEntry entry = entries.get(rawId);
                if (entry == null) {
                    entry = new ContactEntry();
                    entries.put(rawId, entry);
                }
                addRow(entry, cursor);
            }
        }
        return entries;
    }

    private static String text(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        // A missing column and an SQL NULL both give null.
        return index < 0 || cursor.isNull(index) ? null : cursor.getString(index);
    }

    private static int type(Cursor cursor, String column) {
        String value = text(cursor, column);
        try {
            // Type columns are read as text and parsed, so "2" gives 2; null or non-numeric text
            // gives 0.
            return value == null ? 0 : Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static void addRow(ContactEntry entry, Cursor cursor) {
        String mimeType = text(cursor, ContactsContract.Data.MIMETYPE);
        // Rows without a MIME type add nothing.
        if (mimeType == null) {
            return;
        }
        switch (mimeType) {
            case StructuredName.CONTENT_ITEM_TYPE:
                // A later name row overwrites an earlier one, display name included, even with
                // null values.
                entry.setName(text(cursor, StructuredName.FAMILY_NAME), text(cursor, StructuredName.GIVEN_NAME),
                    text(cursor, StructuredName.MIDDLE_NAME), text(cursor, StructuredName.PREFIX),
                    text(cursor, StructuredName.SUFFIX));
                entry.setDisplayName(text(cursor, StructuredName.DISPLAY_NAME));
                break;
            case Phone.CONTENT_ITEM_TYPE:
                entry.addPhone(type(cursor, Phone.TYPE), text(cursor, Phone.NUMBER));
                break;
            case Email.CONTENT_ITEM_TYPE:
                entry.addEmail(type(cursor, Email.TYPE), text(cursor, Email.ADDRESS));
                break;
            case StructuredPostal.CONTENT_ITEM_TYPE:
                entry.addAddress(type(cursor, StructuredPostal.TYPE), text(cursor, StructuredPostal.FORMATTED_ADDRESS));
                break;
            case Organization.CONTENT_ITEM_TYPE:
                entry.setOrganization(text(cursor, Organization.COMPANY), text(cursor, Organization.TITLE));
                break;
            case Nickname.CONTENT_ITEM_TYPE:
                entry.setNickname(text(cursor, Nickname.NAME));
                break;
            case Website.CONTENT_ITEM_TYPE:
                entry.addWebsite(text(cursor, Website.URL));
                break;
            case Note.CONTENT_ITEM_TYPE:
                entry.setNote(text(cursor, Note.NOTE));
                break;
            // Other kinds, such as photos, events or group memberships, are not carried into the
            // card.
            default:
                break;
        }
    }

    /** Each contact's vCard, by raw contact id in id order; contacts without kept fields are left out. */
    public Map<Long, String> composeCards() {
        Map<Long, String> cards = new LinkedHashMap<>();
        for (Map.Entry<Long, ContactEntry> entry : readContacts().entrySet()) {
            // Entries that isEmpty rejects get neither a card nor a key.
            if (!entry.getValue().isEmpty()) {
                cards.put(entry.getKey(), entry.getValue().toVCard());
            }
        }
        return cards;
    }

    /** All contacts as vCard text; empty when there are none. */
    public String compose() {
        StringBuilder out = new StringBuilder();
        // Each card already ends with CRLF, so the cards are joined with nothing between them.
        for (String card : composeCards().values()) {
            out.append(card);
        }
        return out.toString();
    }
}
