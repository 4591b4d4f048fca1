/*
 * Turns calendar text into a tree of Component objects. parseCalendar first unfolds continuation
 * lines and splits the text into lines. Each line goes through parseLine to become a Property.
 * BEGIN and END push and pop the current component, and every other property attaches to the
 * component that is open. Properties and parameters are grouped by upper-cased name in the order
 * they appeared, so repeated names keep their order. A broken structure, or a line without an
 * unquoted colon, raises FormatException.
 */
package ical;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * A reader of iCalendar / vCalendar text (RFC 5545): folded lines are joined, each content line is
 * split into its name, parameters and value, and BEGIN/END lines build the component tree.
 */
public final class ICalendar {
    private ICalendar() {
    }

    /** Text that is no iCalendar data. */
    public static class FormatException extends Exception {
        public FormatException(String message) {
            super(message);
        }
    }

    /** A parameter of a property, e.g. ENCODING=QUOTED-PRINTABLE. */
    public static class Parameter {
        public String name;

        public String value;

        public Parameter(String name, String value) {
            this.name = name;
            this.value = value;
        }
    }

    /** A content line: name, parameters and value. */
    public static class Property {
        private final String name;

        private final String value;

        /**
         * Parameter lists are keyed by the upper-cased name that parseLine gives and kept in the
         * order each name first appeared.
         */
        private final Map<String, List<Parameter>> parameters = new LinkedHashMap<>();

        public Property(String name, String value) {
            this.name = name;
            this.value = value;
        }

        public String getName() {
            return name;
        }

        public String getValue() {
            return value;
        }

        /**
         * A repeated name, such as two TYPE parameters, is appended to the same list instead of
         * replacing the first.
         */
        public void addParameter(Parameter parameter) {
            List<Parameter> list = parameters.get(parameter.name);
            if (list == null) {
                list = new ArrayList<>();
                parameters.put(parameter.name, list);
            }
            list.add(parameter);
        }

        /** The parameters of a name, or null when there are none. */
        public List<Parameter> getParameters(String parameterName) {
            return parameters.get(parameterName);
        }
    }

    /** A BEGIN/END block with its properties and nested blocks. */
    public static class Component {
        private final String name;

        private final Component parent;

        private final Map<String, List<Property>> properties = new LinkedHashMap<>();

        private List<Component> children;

        public Component(String name, Component parent) {
            this.name = name;
            this.parent = parent;
        }

        public String getName() {
            return name;
        }

        public Component getParent() {
            return parent;
        }

        public void addChild(Component child) {
            if (children == null) {
                children = new ArrayList<>();
            }
            children.add(child);
        }

        /** The nested components, or null when there are none. */
        public List<Component> getComponents() {
            return children;
        }

        public void addProperty(Property property) {
            List<Property> list = properties.get(property.getName());
            if (list == null) {
                list = new ArrayList<>();
                properties.put(property.getName(), list);
            }
            list.add(property);
        }

        /**
         * Returns a copy, so adding properties while iterating the returned set does not disturb
         * it.
         */
        public Set<String> getPropertyNames() {
            return new LinkedHashSet<>(properties.keySet());
        }

        /** The properties of a name, or null when there are none. */
        public List<Property> getProperties(String propertyName) {
            return properties.get(propertyName);
        }

        /**
         * Gives the first property of that name in text order; an empty list counts as missing.
         */
        public Property getFirstProperty(String propertyName) {
            List<Property> list = properties.get(propertyName);
            return list == null || list.isEmpty() ? null : list.get(0);
        }
    }

    /**
     * Parses iCalendar text into its outermost component (usually VCALENDAR).
     *
     * @throws FormatException when the text has no component or its BEGIN/END lines do not match
     */
    public static Component parseCalendar(String text) throws FormatException {
        if (text == null) {
            throw new FormatException("no text");
        }
        // Unfolding must come before splitting: a line break followed by one space or tab marks a
        // continuation, and removing both joins the halves, for CRLF text and bare LF text alike.
        String unfolded = text.replace("\r\n ", "").replace("\r\n\t", "").replace("\n ", "").replace("\n\t", "");
        Component root = null;
        Component current = null;
        String[] lines = unfolded.split("\r?\n");
        for (int index = 0; index < lines.length; index++) {
            String line = lines[index];
            // Blank or whitespace-only lines have no colon and would fail in parseLine, so they
            // are skipped.
            if (line.trim().isEmpty()) {
                continue;
            }
            // A quoted-printable value goes on past lines ending in a soft break "=".
            if (line.toUpperCase(Locale.ROOT).contains("QUOTED-PRINTABLE")) {
                // The joined parts keep a CRLF between them, which QuotedPrintableDecoder later
                // drops as a soft break. A line "NOTE;QUOTED-PRINTABLE:ab=" followed by "cd"
                // becomes one line.
                while (line.endsWith("=") && index + 1 < lines.length) {
                    line = line + "\r\n" + lines[++index];
                }
            }
            Property property = parseLine(line);
            if ("BEGIN".equalsIgnoreCase(property.getName())) {
                // BEGIN trims and upper-cases the name, while END compares ignoring case, so
                // "begin:vevent" still matches "END:VEvent".
                Component component = new Component(property.getValue().trim().toUpperCase(Locale.ROOT), current);
                if (current == null) {
                    // A second top-level BEGIN after the first tree has closed ends parsing;
                    // everything from there on is ignored and the first tree is returned.
                    if (root != null) {
                        break;
                    }
                    root = component;
                } else {
                    current.addChild(component);
                }
                current = component;
            } else if ("END".equalsIgnoreCase(property.getName())) {
                // END must name the innermost open component: "BEGIN:A", "BEGIN:B", "END:A" throws
                // here.
                if (current == null || !current.getName().equalsIgnoreCase(property.getValue().trim())) {
                    throw new FormatException("unmatched END:" + property.getValue());
                }
                current = current.getParent();
            } else if (current != null) {
                current.addProperty(property);
            }
        }
        if (root == null) {
            throw new FormatException("no component");
        }
        // Reaching the end with a component still open, such as a missing END:VCALENDAR, is an
        // error even when everything else was read.
        if (current != null) {
            throw new FormatException("missing END:" + current.getName());
        }
        return root;
    }

    /** Splits "NAME;P1=V1;P2=\"V:2\":VALUE"; colons and semicolons inside quotes stay in place. */
    private static Property parseLine(String line) throws FormatException {
        int valueStart = -1;
        boolean quoted = false;
        List<String> head = new ArrayList<>();
        int segmentStart = 0;
        for (int i = 0; i < line.length(); i++) {
            char c = line.charAt(i);
            // Every double quote toggles the quote state, so separators between a pair of quotes
            // count as text. With an unbalanced quote, all later separators are hidden, no colon
            // is found, and the line is rejected.
            if (c == '"') {
                quoted = !quoted;
            } else if (!quoted && (c == ';' || c == ':')) {
                head.add(line.substring(segmentStart, i));
                segmentStart = i + 1;
                // Only the first unquoted colon ends the head, and the value keeps any later
                // colons, so "X-A:b:c" has the value "b:c".
                if (c == ':') {
                    valueStart = i + 1;
                    break;
                }
            }
        }
        // A line with no unquoted colon, or with an empty name as in ":x", is rejected.
        if (valueStart < 0 || head.isEmpty() || head.get(0).isEmpty()) {
            throw new FormatException("not a content line: " + line);
        }
        // The value is not trimmed, so spaces after the colon stay part of it.
        Property property = new Property(head.get(0).trim().toUpperCase(Locale.ROOT), line.substring(valueStart));
        for (int i = 1; i < head.size(); i++) {
            String parameter = head.get(i);
            int eq = parameter.indexOf('=');
            String name = (eq < 0 ? parameter : parameter.substring(0, eq)).trim().toUpperCase(Locale.ROOT);
            // A parameter without "=" gets an empty value. A value written in double quotes loses
            // only the enclosing pair, so a quoted a:b becomes a:b.
            String value = eq < 0 ? "" : parameter.substring(eq + 1);
            if (value.length() >= 2 && value.startsWith("\"") && value.endsWith("\"")) {
                value = value.substring(1, value.length() - 1);
            }
            // vCalendar 1.0 writes bare types such as ";QUOTED-PRINTABLE".
            if (eq < 0 && ("QUOTED-PRINTABLE".equals(name) || "BASE64".equals(name))) {
                property.addParameter(new Parameter("ENCODING", name));
            } else {
                property.addParameter(new Parameter(name, value));
            }
        }
        return property;
    }
}
