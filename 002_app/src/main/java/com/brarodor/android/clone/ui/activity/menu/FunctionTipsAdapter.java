/*
 * Adapts the help screen's questions and answers to an expandable list. Questions are groups, and
 * each question's answers are its children. Both lists are read from the activity's fields on
 * every call, and a null list counts as empty. Rows are plain text, built from platform layouts by
 * bindText.
 */
package com.brarodor.android.clone.ui.activity.menu;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import java.util.Collections;
import java.util.List;

/**
 * The help screen's questions, each opening to its answers.
 */
class FunctionTipsAdapter extends BaseExpandableListAdapter {
    /**
     * The adapter's data source and the Context for inflating rows.
     */
    private final FunctionTipsActivity activity;

    FunctionTipsAdapter(FunctionTipsActivity activity) {
        this.activity = activity;
    }

    /**
     * Reads the field each call, so a list set on the activity shows when the list view refreshes;
     * null gives zero groups.
     */
    private List<String> questions() {
        return activity.questions == null ? Collections.<String>emptyList() : activity.questions;
    }

    /**
     * answers holds one list per question, at the question's position. It needs an entry for every
     * group, and each entry must be non-null. A null outer list gives no children for any group.
     */
    private List<String> answers(int group) {
        return activity.answers == null ? Collections.<String>emptyList() : activity.answers.get(group);
    }

    @Override
    public int getGroupCount() {
        return questions().size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return answers(groupPosition).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return questions().get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return answers(groupPosition).get(childPosition);
    }

    /**
     * Ids are the positions themselves: group 2 has id 2, and child 0 of every group has id 0.
     */
    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        // Stable ids hold only while questions and answers keep their order.
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        return bindText(convertView, parent, android.R.layout.simple_expandable_list_item_1,
                questions().get(groupPosition));
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
            ViewGroup parent) {
        return bindText(convertView, parent, android.R.layout.simple_list_item_1,
                answers(groupPosition).get(childPosition));
    }

    /**
     * A recycled convertView is reused as is and only its text1 changes. Both platform layouts
     * used here contain android.R.id.text1.
     */
    private View bindText(View convertView, ViewGroup parent, int layout, String text) {
        View view = convertView;
        if (view == null) {
            // Inflated with attachToRoot false, because the list view adds the row itself.
            view = LayoutInflater.from(activity).inflate(layout, parent, false);
        }
        ((TextView) view.findViewById(android.R.id.text1)).setText(text);
        return view;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Answers are for reading; child rows cannot be selected.
        return false;
    }
}
