/*
 * Keeps the row maps and three section tables built from them: the section names, the row where
 * each section starts and the section of every row. The constructor may sort the rows and then
 * builds the tables. buildSections must be called again whenever the rows change, or the index bar
 * points at stale positions. Row views are left to subclasses.
 */
package app.adapter;

import android.content.Context;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Base of the alphabetically indexed lists: each row has a map whose value under the sort key names
 * the row (an app name, or its pinyin). The adapter is the SectionIndexer of the index bar beside
 * the list: one section per initial letter, in row order, with "#" for rows that start with no
 * Latin letter.
 */
public abstract class MapListAdapterBase extends BaseAdapter implements SectionIndexer {
    private static final String OTHER_SECTION = "#";

    public final int layoutResId;

    public final List<Map<String, Object>> data;

    public final String sortKey;

    private final List<String> sections = new ArrayList<>();

    private final List<Integer> sectionStarts = new ArrayList<>();

    private final List<Integer> rowSections = new ArrayList<>();

    /**
     * @param context     the context that inflates the rows
     * @param layoutResId the row layout
     * @param textViewResId the view in a row that shows the name
     * @param data        one map per row; null gives an empty list
     * @param sortKey     the key whose value names a row
     * @param sortData    true sorts the rows by that name first (ignoring case); false keeps the
     *                    given order
     */
    public MapListAdapterBase(Context context, int layoutResId, int textViewResId,
            List<Map<String, Object>> data, String sortKey, boolean sortData) {
        this.layoutResId = layoutResId;
        // With sortData the given list itself is sorted in place, so the caller sees the new
        // order.
        this.data = data == null ? new ArrayList<Map<String, Object>>() : data;
        this.sortKey = sortKey;
        if (sortData) {
            Collections.sort(this.data, new Comparator<Map<String, Object>>() {
                @Override
                public int compare(Map<String, Object> left, Map<String, Object> right) {
                    return getRowName(left).compareToIgnoreCase(getRowName(right));
                }
            });
        }
        buildSections();
    }

    private String getRowName(Map<String, Object> row) {
        // A missing row or a missing value sorts as an empty name and lands in "#".
        Object value = row == null ? null : row.get(sortKey);
        return value == null ? "" : value.toString();
    }

    /**
     * Recomputes the sections from the rows, for when the data list has changed.
     */
    public final void buildSections() {
        sections.clear();
        sectionStarts.clear();
        rowSections.clear();
        for (int i = 0; i < data.size(); i++) {
            String section = getSectionName(getRowName(data.get(i)));
            // Sections follow runs of equal initials, so unsorted rows can repeat a letter: Apple,
            // Banana, Avocado give A, B, A.
            if (sections.isEmpty() || !sections.get(sections.size() - 1).equals(section)) {
                sections.add(section);
                sectionStarts.add(i);
            }
            // A sorted example: 1up, apple, avocado, banana give sections #, A, B starting at rows
            // 0, 1 and 3, and row sections 0, 1, 1, 2.
            rowSections.add(sections.size() - 1);
        }
    }

    private static String getSectionName(String name) {
        if (name.isEmpty()) {
            return OTHER_SECTION;
        }
        char first = Character.toUpperCase(name.charAt(0));
        // Only unaccented Latin letters get their own section; a name that starts with a digit or
        // an accented letter goes to "#".
        if (first >= 'A' && first <= 'Z') {
            return String.valueOf(first).toUpperCase(Locale.ROOT);
        }
        return OTHER_SECTION;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        if (position < 0 || position >= data.size()) {
            return null;
        }
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public Object[] getSections() {
        return sections.toArray(new String[0]);
    }

    @Override
    public int getPositionForSection(int sectionIndex) {
        if (sectionStarts.isEmpty()) {
            return 0;
        }
        // Indexes out of range are clamped: asking for section 5 of three returns where the last
        // section starts.
        int index = Math.max(0, Math.min(sectionIndex, sectionStarts.size() - 1));
        return sectionStarts.get(index);
    }

    @Override
    public int getSectionForPosition(int position) {
        if (rowSections.isEmpty()) {
            return 0;
        }
        // Clamped to the last row in the same way; an empty list answers section 0.
        int index = Math.max(0, Math.min(position, rowSections.size() - 1));
        return rowSections.get(index);
    }
}
