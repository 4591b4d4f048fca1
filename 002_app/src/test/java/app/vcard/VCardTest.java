/*
 * Round-trips contacts through VCardComposer, VCardParser and VCardRestoreCommitter against a
 * TableProvider registered under the contacts authority. It also checks how the parser handles
 * escapes, quoted-printable text, folded lines and cards with nothing kept. The parse helper
 * collects each ContactEntry the parser hands to an EntryHandler. addRow inserts one Data row for
 * a raw contact id.
 */
package app.vcard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;

import org.robolectric.RuntimeEnvironment;

import app.backup.TableProvider;
import app.device2.VCardRestoreCommitter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class VCardTest {
    private final Context context = RuntimeEnvironment.getApplication();

    private static List<ContactEntry> parse(String text) throws IOException {
        final List<ContactEntry> entries = new ArrayList<>();
        // onStart and onEnd are left empty; only the created entries matter to the asserts.
        new VCardParser().parse(new StringReader(text), new EntryHandler() {
            @Override
            public void onStart() {
            }

            @Override
            public void onEntryCreated(ContactEntry entry) {
                entries.add(entry);
            }

            @Override
            public void onEnd() {
            }
        });
        return entries;
    }

    /**
     * value2 is stored in String form, so an int type such as Phone.TYPE_MOBILE goes in as text. A
     * null key2 gives a one-column row.
     */
    private void addRow(long rawId, String mimeType, String key, String value, String key2, Object value2) {
        ContentValues row = new ContentValues();
        row.put(ContactsContract.Data.RAW_CONTACT_ID, rawId);
        row.put(ContactsContract.Data.MIMETYPE, mimeType);
        row.put(key, value);
        if (key2 != null) {
            row.put(key2, String.valueOf(value2));
        }
        context.getContentResolver().insert(ContactsContract.Data.CONTENT_URI, row);
    }

    @Test
    public void contactComesBackOnTheNewPhone() throws IOException {
        // Registering TableProvider under the contacts authority routes every ContactsContract URI
        // below to it.
        Robolectric.setupContentProvider(TableProvider.class, ContactsContract.AUTHORITY);
        addRow(7, StructuredName.CONTENT_ITEM_TYPE, StructuredName.GIVEN_NAME, "Ada", StructuredName.FAMILY_NAME, "Lovelace");
        addRow(7, Phone.CONTENT_ITEM_TYPE, Phone.NUMBER, "+44 20 7946 0000", Phone.TYPE, Phone.TYPE_MOBILE);

        // compose reads the rows just inserted and returns them as vCard text.
        String vcf = new VCardComposer(context.getContentResolver()).compose();

        // the new phone: no contacts yet
        Robolectric.setupContentProvider(TableProvider.class, ContactsContract.AUTHORITY);
        // The committer is the EntryHandler here, writing each parsed entry into the provider.
        VCardRestoreCommitter committer = new VCardRestoreCommitter(context.getContentResolver());
        new VCardParser().parse(new StringReader(vcf), committer);

        try (Cursor data = context.getContentResolver().query(ContactsContract.Data.CONTENT_URI, null,
            ContactsContract.Data.MIMETYPE + " = ?", new String[] {Phone.CONTENT_ITEM_TYPE}, null)) {
            assertTrue(data.moveToFirst());
            assertEquals("+44 20 7946 0000", data.getString(data.getColumnIndex(Phone.NUMBER)));
            assertEquals(Phone.TYPE_MOBILE, data.getInt(data.getColumnIndex(Phone.TYPE)));
        }
        try (Cursor raw = context.getContentResolver().query(ContactsContract.RawContacts.CONTENT_URI, null, null,
            null, null)) {
            // A single raw contact shows the name and phone rows were committed together.
            assertEquals(1, raw.getCount());
        }
    }

    @Test
    public void writtenCardReadsBackWithEscapes() throws IOException {
        ContactEntry entry = new ContactEntry();
        // The family name holds a semicolon, and the note holds a newline and a comma, all of
        // which vCard escapes.
        entry.setName("Smith; Jr", "John", null, null, null);
        entry.setNote("line one\nline, two");
        entry.addEmail(ContactsContract.CommonDataKinds.Email.TYPE_WORK, "j@example.com");
        List<ContactEntry> back = parse(entry.toVCard());
        assertEquals(1, back.size());
        // Comparing the written text, not the fields, checks that escaping and unescaping are
        // exact inverses for these values.
        assertEquals(entry.toVCard(), back.get(0).toVCard());
    }

    @Test
    public void version21QuotedPrintableAndFoldedLinesAreDecoded() throws IOException {
        // The N value is quoted-printable with a soft break: its trailing = joins the next line.
        // The TEL value is folded, so its continuation line starts with a space.
        String card = "BEGIN:VCARD\r\nVERSION:2.1\r\n"
            + "N;CHARSET=UTF-8;ENCODING=QUOTED-PRINTABLE:M=C3=BCller;J=\r\nrg\r\n"
            + "TEL;CELL:0151\r\n 234\r\n"
            + "END:VCARD\r\n"
            + "BEGIN:VCARD\r\nVERSION:3.0\r\nX-CUSTOM:ignored\r\nEND:VCARD\r\n";
        List<ContactEntry> entries = parse(card);
        // the second card carries nothing the contacts provider keeps, so it is dropped
        assertEquals(1, entries.size());
        String written = entries.get(0).toVCard();
        // The written card uses the plain N form with the soft break joined without a gap. The
        // folded number is joined with the fold's leading space removed.
        assertTrue(written, written.contains("N:Müller;Jrg;;;"));
        assertTrue(written, written.contains("TEL;TYPE=CELL:0151234"));
    }
}
