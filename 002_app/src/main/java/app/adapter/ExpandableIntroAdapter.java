/*
 * Supplies the rows of an expandable list in which each group row shows a title and an icon, and
 * each child row shows a content text and an optional action text. Every displayed value is an int
 * from a ProgressCounter used as a resource id: getDoneCount, getTotalCount, getSuccessCount and
 * getFailCount. The groups and children lists are parallel by group position, are handed in at
 * construction, and are read directly on every call. Each view is inflated anew, and convertView
 * is never reused. A finished child's action text turns blue and reports clicks to
 * OnIntroActionListener.
 */
package app.adapter;

import android.content.Context;
import android.database.DataSetObserver;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.huawei.android.common.widget.DividingLineView;

import app.backup.util.ResourceUtil;
import app.migration.ProgressCounter;
import app.resources.ColorRes;
import app.resources.DrawableIds;
import app.resources.LayoutIds;
import app.resources.ResourceIds;
import app.ui.ViewUtils;
import app.util2.AccessibilityUtils;

import java.util.List;

/**
 * Adapter of expandable not support app intro page.
 */
public class ExpandableIntroAdapter implements ExpandableListAdapter {
    public Context context;
    public List<ProgressCounter> groups;
    /**
     * Indexed by group position in parallel with groups. getChildrenCount and getChild call into
     * the inner list without a null check, so every group position needs a non-null inner list
     * here.
     */
    public List<List<ProgressCounter>> children;
    /**
     * Called only from the click listener that bindChildAction attaches to the action text of a
     * finished child.
     */
    public OnIntroActionListener listener;

    public interface OnIntroActionListener {
        /**
         * Request clone again.
         */
        void onActionClick();
    }

    /**
     * Constructor.
     *
     * @param context context
     * @param groups group list progress counter
     * @param children children  progress counter
     * @param listener OnIntroActionListener
     */
    public ExpandableIntroAdapter(Context context, List<ProgressCounter> groups,
            List<List<ProgressCounter>> children, OnIntroActionListener listener) {
        this.context = context;
        this.groups = groups;
        this.children = children;
        this.listener = listener;
    }

    /**
     * Returning false makes the list ask isChildSelectable for each child, and that method always
     * answers true.
     */
    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return children.get(groupPosition).get(childPosition);
    }

    /**
     * Child ids are their positions within the group, so they repeat across groups; hasStableIds
     * returning false matches this.
     */
    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
            ViewGroup parent) {
        // Each call inflates a fresh row, so no listener or colour from an earlier bind can carry
        // over to another child.
        View view = LayoutInflater.from(context).inflate(LayoutIds.not_supported_intro_item_child, null);
        TextView contentText = (TextView) ViewUtils.findChildView(view, ResourceIds.tv_intro_content);
        TextView childAction = (TextView) ViewUtils.findChildView(view, ResourceIds.tv_intro_subcontent);
        // Texts are bound only when the group has a non-null child list; childPosition itself is
        // not range-checked here.
        if (isValidGroup(groupPosition)) {
            contentText.setText(
                    ResourceUtil.getStringById(context,
                            children.get(groupPosition).get(childPosition).getSuccessCount()));
            bindChildAction(groupPosition, childPosition, childAction);
        }
        AccessibilityUtils.applyAccessibility(view);
        return view;
    }

    /**
     * False for negative or out-of-range positions, a null children list, or a null inner list.
     * For example, with two inner lists, position 2 gives false.
     */
    public final boolean isValidGroup(int groupPosition) {
        return groupPosition >= 0 && children != null && groupPosition < children.size() && children.get(
                groupPosition) != null;
    }

    public final void bindChildAction(int groupPosition, int childPosition, TextView childAction) {
        ProgressCounter progressCounter = children.get(groupPosition).get(childPosition);
        // getFailCount is used as a string resource id. When the resolved text is empty, the
        // action view is removed from the layout rather than left blank.
        String action = ResourceUtil.getStringById(context, progressCounter.getFailCount());
        if (TextUtils.isEmpty(action)) {
            childAction.setVisibility(View.GONE);
        } else {
            childAction.setVisibility(View.VISIBLE);
            childAction.setText(action);
        }

        // Only a finished counter gets the blue colour and the click listener. An unfinished
        // child's action stays inert because its row is always freshly inflated.
        if (progressCounter.isFinished()) {
            childAction.setTextColor(context.getResources().getColor(ColorRes.emui_functional_blue));

            childAction.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            listener.onActionClick();
                        }
                    });
        }
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return children.get(groupPosition).size();
    }

    /**
     * Every child and every group gets combined id 0, so these ids do not tell rows apart.
     */
    @Override
    public long getCombinedChildId(long groupId, long childId) {
        return 0;
    }

    @Override
    public long getCombinedGroupId(long groupId) {
        return 0;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(LayoutIds.not_supported_intro_item_group, null);
        RelativeLayout group = (RelativeLayout) ViewUtils.findChildView(view, ResourceIds.rl_intro_item);
        TextView title = (TextView) ViewUtils.findChildView(view, ResourceIds.tv_intro_title);
        ImageView icon = (ImageView) ViewUtils.findChildView(view, ResourceIds.iv_intro_icon);
        ImageView arrow = (ImageView) ViewUtils.findChildView(view, ResourceIds.arrow);
        // set expanded arrow
        if (isExpanded) {
            arrow.setImageDrawable(context.getResources()
                    .getDrawable(DrawableIds.ic_arrow_up));
            group.setBackgroundResource(DrawableIds.tip_round_card_top_selector);
        } else {
            arrow.setImageDrawable(context.getResources()
                    .getDrawable(DrawableIds.ic_arrow_down));
            group.setBackgroundResource(DrawableIds.tip_round_card_selector);
        }

        // set divider visibility
        DividingLineView lineDivider = (DividingLineView) ViewUtils.findChildView(
                view, ResourceIds.intro_divide_line);
        // For any valid position (0 to count-1), the first test always holds, so only group 0
        // hides its divider. With three groups, groups 1 and 2 show it.
        if (groupPosition != getGroupCount() && groupPosition != 0) {
            lineDivider.setVisibility(View.VISIBLE);
        } else {
            lineDivider.setVisibility(View.GONE);
        }

        // getDoneCount goes to setText(int) and getTotalCount to setImageResource, so both must be
        // valid resource ids.
        if (groups != null && groups.get(groupPosition) != null) {
            title.setText(groups.get(groupPosition).getDoneCount());
            icon.setImageResource(groups.get(groupPosition).getTotalCount());
        }
        return view;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Reports non-empty even when groups holds no entries.
     */
    @Override
    public boolean isEmpty() {
        return false;
    }

    @Override
    public void onGroupCollapsed(int groupPosition) {
    }

    @Override
    public void onGroupExpanded(int groupPosition) {
    }

    /**
     * Observers are not stored, so this adapter never notifies the list of data changes.
     */
    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
    }
}
