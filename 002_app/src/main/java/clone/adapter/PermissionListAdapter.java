/*
 * Shows one expandable group per app whose tags by type are non-empty, titled with the app name.
 * Each group has exactly one child, which getChildView builds on the fly. Every tag type becomes a
 * bold section title followed by one dotted line per tag. addApps fills apps, groupItems and
 * groupTitles together, so the same index refers to the same app in all three.
 */
package clone.adapter;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.download2.AppDetails;
import app.resources.ColorRes;
import app.resources.DrawableIds;
import app.resources.LayoutIds;
import app.resources.ResourceIds;
import app.ui.UiUtil;
import app.ui.ViewUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PermissionListAdapter extends BaseExpandableListAdapter {
    public Activity context;

    public List<String> groupTitles = new ArrayList();

    public ArrayList<HashMap<String, ArrayList<String>>> groupItems = new ArrayList();

    public List<AppDetails> apps = new ArrayList();

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return false;
    }

    public PermissionListAdapter(Activity ctx) {
        this.context = ctx;
    }

    /**
     * Apps with an empty tag map are left out, so group positions count only apps that have tags.
     * Null or empty input adds nothing, and repeated calls append.
     */
    public void addApps(List<AppDetails> apps) {
        if (apps != null) {
            if (!apps.isEmpty()) {
                for (AppDetails app : apps) {
                    HashMap<String, ArrayList<String>> permissionByType = app.getTagsByType();
                    if (!(permissionByType.isEmpty() || permissionByType.size() <= 0)) {
                        this.apps.add(app);
                        this.groupItems.add(permissionByType);
                        this.groupTitles.add(app.getAppName());
                    }
                }
            }
        }
    }

    /**
     * idx is the 1-based position of the section. Only the first section has no top margin; later
     * ones get 8 dp above them so sections are spaced apart. A width and height of -2 mean wrap
     * content.
     */
    public final void addSectionTitle(String title, LinearLayout childLayout, int idx) {
        TextView sectionTitle = new TextView(this.context);
        sectionTitle.setText(title);
        sectionTitle.setTextSize(13.0f);
        sectionTitle.setTextColor(this.context.getResources().getColor(ColorRes.emui_color_gray_10));
        sectionTitle.getPaint().setFakeBoldText(true);
        if (idx != 1) {
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(-2, -2);
            lp.setMargins(0, UiUtil.dpToPx(this.context, 8.0f), 0, 0);
            sectionTitle.setLayoutParams(lp);
        }
        childLayout.addView(sectionTitle);
    }

    /**
     * The gray dot needs explicit bounds from its minimum size, because a drawable set through
     * setCompoundDrawables is drawn at its bounds.
     */
    public final void addBulletItem(String item, LinearLayout childLayout) {
        TextView itemTv = new TextView(this.context);
        itemTv.setText(item);
        itemTv.setTextSize(13.0f);
        itemTv.setTextColor(this.context.getResources().getColor(ColorRes.emui_color_gray_7));
        Drawable dot = this.context.getResources().getDrawable(DrawableIds.img_text_dot_gray);
        dot.setBounds(0, 0, dot.getMinimumWidth(), dot.getMinimumHeight());
        itemTv.setCompoundDrawables(dot, null, null, null);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(-2, -2);
        lp.setMargins(UiUtil.dpToPx(this.context, 4.0f), UiUtil.dpToPx(this.context, 4.0f), 0, 0);
        itemTv.setLayoutParams(lp);
        childLayout.addView(itemTv);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        if (this.groupItems == null || this.groupItems.size() <= groupPosition) {
            return null;
        }
        return this.groupItems.get(groupPosition).get(0);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return (long) childPosition;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        // A fresh view is inflated on each call because sections are appended with addView, which
        // on a recycled view would pile onto the sections already there.
        View item = this.context.getLayoutInflater().inflate(LayoutIds.ios_permission_list_item, null);
        if (this.groupItems == null) {
            return item;
        }
        if (this.groupItems.size() >= groupPosition + 1) {
            LinearLayout childLayout = (LinearLayout) ViewUtils.findChildView(item, ResourceIds.ll_all_info);
            int idx = 0;
            // Section order follows the HashMap's iteration order, which need not match insertion
            // order.
            for (Map.Entry<String, ArrayList<String>> entry : this.groupItems.get(groupPosition).entrySet()) {
                String sectionTitle = entry.getKey();
                List<String> bulletItems = entry.getValue();
                int idx2 = idx + 1;
                addSectionTitle(sectionTitle, childLayout, idx2);
                int size = bulletItems.size();
                for (int i = 0; i < size; i++) {
                    addBulletItem(bulletItems.get(i), childLayout);
                }
                idx = idx2;
            }
        }
        return item;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Each app's whole tag listing lives in a single child view.
        return 1;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return this.groupTitles.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return this.groupTitles.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return (long) groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        View groupView = this.context.getLayoutInflater().inflate(LayoutIds.ios_permission_group_view, null);
        TextView tvGroup = (TextView) ViewUtils.findChildView(groupView, ResourceIds.tv_group);
        ImageView arrow = (ImageView) ViewUtils.findChildView(groupView, ResourceIds.arrow);
        ImageView line = (ImageView) ViewUtils.findChildView(groupView, ResourceIds.line);
        // The last group never shows the separator line. The arrow image is swapped only for the
        // other groups: up with the line hidden when expanded, and down with the line shown when
        // collapsed.
        if (groupPosition == getGroupCount() - 1) {
            line.setVisibility(View.GONE);
        } else if (isExpanded) {
            line.setVisibility(View.GONE);
            arrow.setImageDrawable(this.context.getResources().getDrawable(DrawableIds.ic_arrow_up));
        } else {
            line.setVisibility(View.VISIBLE);
            arrow.setImageDrawable(this.context.getResources().getDrawable(DrawableIds.ic_arrow_down));
        }
        tvGroup.setText(this.groupTitles.get(groupPosition));
        return groupView;
    }
}
