/*
 * Turns vCard text into contact entries in two passes. First, unfold reads the whole input and
 * rejoins folded and soft-broken lines. Then parse walks the logical lines, opening an entry at
 * BEGIN:VCARD and handing it to the handler at END:VCARD. Each property line is cut at its first
 * unquoted colon. decode reads its parameters for encoding and charset, types reads them for the
 * type list, and apply stores the decoded value. split and unescape resolve backslash escapes in
 * structured and plain values.
 */
package app.vcard;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.Reader;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Reads vCard 2.1, 3.0 and 4.0 text into {@link ContactEntry}s, which it hands one by one to an
 * {@link EntryHandler}. Folded lines are joined, quoted-printable values decoded, and properties
 * the contacts provider cannot keep (PHOTO, custom X- lines) are skipped.
 */
public class VCardParser {
    /** Parses every vCard of the text; a card without name, number or address is dropped. */
    public void parse(Reader input, EntryHandler handler) throws IOException {
        // onStart comes before any input is read. Because unfold reads everything first, an
        // IOException from the reader propagates before any entry is handed over, and onEnd is
        // then not called.
        handler.onStart();
        List<String> lines = unfold(new BufferedReader(input));
        ContactEntry entry = null;
        for (String line : lines) {
            // Lines with no unquoted colon, such as blank lines, carry no property and are
            // skipped.
            int colon = findColon(line);
            if (colon < 0) {
                continue;
            }
            // head[0] is the property name with any group prefix, and the rest are parameters:
            // "TEL;TYPE=WORK" gives ["TEL", "TYPE=WORK"].
            String[] head = line.substring(0, colon).split(";");
            String name = head[0].toUpperCase(Locale.ROOT);
            int dot = name.indexOf('.');
            if (dot >= 0) {
                // "item1.EMAIL" groups
                name = name.substring(dot + 1);
            }
            String value = line.substring(colon + 1);
            // A second BEGIN replaces the open entry, so a card that has no END never reaches the
            // handler.
            if ("BEGIN".equals(name) && "VCARD".equalsIgnoreCase(value.trim())) {
                entry = new ContactEntry();
            } else if ("END".equals(name) && "VCARD".equalsIgnoreCase(value.trim())) {
                // Entries with nothing stored are not handed on. Resetting entry makes lines
                // between cards fall to the last branch and be ignored.
                if (entry != null && !entry.isEmpty()) {
                    handler.onEntryCreated(entry);
                }
                entry = null;
            } else if (entry != null) {
                // Only lines inside a card are applied, and each value is decoded first.
                apply(entry, name, head, decode(head, value));
            }
        }
        handler.onEnd();
    }

    private static void apply(ContactEntry entry, String name, String[] head, String value) {
        String types = types(head);
        switch (name) {
            case "N": {
                // The five components are passed in the order they appear, with missing or empty
                // ones as null: "Doe;John;;;" gives "Doe", "John", null, null, null.
                List<String> parts = split(value, ';');
                entry.setName(part(parts, 0), part(parts, 1), part(parts, 2), part(parts, 3), part(parts, 4));
                break;
            }
            case "FN":
                entry.setDisplayName(unescape(value));
                break;
            case "NICKNAME":
                entry.setNickname(unescape(value));
                break;
            case "TEL":
                // Phone, e-mail and URL values are only trimmed, not unescaped.
                entry.addPhone(ContactEntry.phoneTypeOf(types), value.trim());
                break;
            case "EMAIL":
                entry.addEmail(ContactEntry.emailTypeOf(types), value.trim());
                break;
            case "ADR": {
                // Non-empty components, already unescaped by split, are joined with single spaces:
                // ";;Main St;Town;;12345;" becomes "Main St Town 12345".
                StringBuilder formatted = new StringBuilder();
                for (String part : split(value, ';')) {
                    if (!part.isEmpty()) {
                        if (formatted.length() > 0) {
                            formatted.append(' ');
                        }
                        formatted.append(part);
                    }
                }
                entry.addAddress(ContactEntry.addressTypeOf(types), formatted.toString());
                break;
            }
            case "ORG":
                // Units are joined with spaces and only the ends are trimmed, so "Acme;;Sales"
                // gives "Acme  Sales" with two spaces.
                entry.setOrganization(String.join(" ", split(value, ';')).trim(), null);
                break;
            case "TITLE":
                entry.setOrganization(null, unescape(value));
                break;
            case "URL":
                entry.addWebsite(value.trim());
                break;
            case "NOTE":
                entry.setNote(unescape(value));
                break;
            default:
                break;
        }
    }

    private static String part(List<String> parts, int index) {
        // Returns null for an index past the end or for an empty component: for ["Doe", ""],
        // indexes 1 and 4 both give null.
        return index < parts.size() && !parts.get(index).isEmpty() ? parts.get(index) : null;
    }

    /** The TYPE values of a property: "TYPE=WORK,VOICE" (3.0) or bare "WORK" (2.1). */
    private static String types(String[] head) {
        // Each kept value is followed by a comma, and other name=value parameters are left out.
        // "TEL;TYPE=WORK,VOICE;PREF" gives "WORK,VOICE,PREF,", and a bare QUOTED-PRINTABLE
        // parameter is included too.
        StringBuilder types = new StringBuilder();
        for (int i = 1; i < head.length; i++) {
            String param = head[i];
            int eq = param.indexOf('=');
            if (eq < 0) {
                types.append(param).append(',');
            } else if ("TYPE".equalsIgnoreCase(param.substring(0, eq))) {
                types.append(param.substring(eq + 1)).append(',');
            }
        }
        return types.toString();
    }

    private static String decode(String[] head, String value) {
        boolean quotedPrintable = false;
        Charset charset = StandardCharsets.UTF_8;
        for (int i = 1; i < head.length; i++) {
            // Names are compared in upper case, but the charset name is taken from the original
            // text.
            String param = head[i].toUpperCase(Locale.ROOT);
            if (param.equals("QUOTED-PRINTABLE") || param.equals("ENCODING=QUOTED-PRINTABLE")) {
                quotedPrintable = true;
            } else if (param.startsWith("CHARSET=")) {
                try {
                    // Eight is the length of "CHARSET=". An unknown or illegal name falls back to
                    // UTF-8 through the IllegalArgumentException subclasses that Charset.forName
                    // throws.
                    charset = Charset.forName(head[i].substring(8));
                } catch (IllegalArgumentException e) {
                    charset = StandardCharsets.UTF_8;
                }
            }
        }
        // Without quoted-printable, the charset is not applied and the value is returned as read.
        if (!quotedPrintable) {
            return value;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            // "=" counts as a byte only when two hex digits follow: "a=3Db" gives "a=b", while
            // "=G1" or a trailing "=4" is copied as it is.
            if (c == '=' && i + 2 < value.length() && Character.digit(value.charAt(i + 1), 16) >= 0
                && Character.digit(value.charAt(i + 2), 16) >= 0) {
                out.write(Integer.parseInt(value.substring(i + 1, i + 3), 16));
                i += 2;
            } else {
                out.write(c);
            }
        }
        // The bytes are decoded in the chosen charset, so a multi-byte sequence such as "=C3=A9"
        // in UTF-8 becomes one character.
        return new String(out.toByteArray(), charset);
    }

    /** Splits on an unescaped separator and unescapes each part. */
    private static List<String> split(String value, char separator) {
        List<String> parts = new ArrayList<>();
        StringBuilder current = new StringBuilder();
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            // A backslash keeps the next character with it, so an escaped separator does not split
            // the value: "Doe\;Jr;John" gives ["Doe;Jr", "John"].
            if (c == '\\' && i + 1 < value.length()) {
                current.append(c).append(value.charAt(++i));
            } else if (c == separator) {
                parts.add(unescape(current.toString()));
                current.setLength(0);
            } else {
                current.append(c);
            }
        }
        // The last part is always added, so the list is never empty: "" gives [""] and "a;" gives
        // ["a", ""].
        parts.add(unescape(current.toString()));
        return parts;
    }

    static String unescape(String text) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '\\' && i + 1 < text.length()) {
                char next = text.charAt(++i);
                // \n and \N become a newline, any other escaped character is kept without its
                // backslash, and a trailing lone backslash is kept.
                out.append(next == 'n' || next == 'N' ? '\n' : next);
            } else {
                out.append(c);
            }
        }
        return out.toString();
    }

    private static int findColon(String line) {
        boolean quoted = false;
        for (int i = 0; i < line.length(); i++) {
            char c = line.charAt(i);
            // Double quotes toggle a quoted span, so a colon inside a quoted parameter value is
            // not taken as the separator.
            if (c == '"') {
                quoted = !quoted;
            } else if (c == ':' && !quoted) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Joins folded lines (a line starting with a space or tab continues the previous one) and
     * quoted-printable soft breaks (a line ending in "=").
     */
    private static List<String> unfold(BufferedReader reader) throws IOException {
        List<String> lines = new ArrayList<>();
        String line;
        StringBuilder current = null;
        boolean softBreak = false;
        while ((line = reader.readLine()) != null) {
            // A soft break appends the next line whole, while a fold drops only its first space or
            // tab, so "NOTE:Hello" followed by " world" becomes "NOTE:Helloworld".
            if (current != null && (softBreak || (!line.isEmpty() && (line.charAt(0) == ' ' || line.charAt(0) == '\t')))) {
                current.append(softBreak ? line : line.substring(1));
            } else {
                if (current != null) {
                    lines.add(current.toString());
                }
                current = new StringBuilder(line);
            }
            // A trailing "=" means continuation only when the joined line so far mentions
            // QUOTED-PRINTABLE. The "=" is removed so decode never sees it.
            softBreak = current.length() > 0 && current.charAt(current.length() - 1) == '='
                && current.toString().toUpperCase(Locale.ROOT).contains("QUOTED-PRINTABLE");
            if (softBreak) {
                current.setLength(current.length() - 1);
            }
        }
        // Flushes the last logical line; empty input gives an empty list.
        if (current != null) {
            lines.add(current.toString());
        }
        return lines;
    }
}
