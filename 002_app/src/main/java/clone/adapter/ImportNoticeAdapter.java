/*
 * Fills a numbered list of import notices, one row per string resource id in itemTypes, and turns
 * chosen phrases in some rows into tappable links. getView picks a binder by position, and the
 * position map changes when cloneServiceEnabled is set. Each binder formats the row text, prefixes
 * it as "N. text" and attaches click spans through applyClickSpan. A tapped span passes its action
 * code to dispatchAction, which either calls the ImportNoticeListener or opens WebViewActivity for
 * the privacy or agreement page. The related-app row reads the lists stored by setLists, so those
 * lists need to be set before that row is bound.
 */
package clone.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.huawei.android.backup.base.activity.peripheral.WebViewActivity;
import com.huawei.android.backup.common.module.AppMappingModule;

import app.backup.util.ResourceUtil;
import app.util3.EmptyChecks;
import app.text.link.ClickableLinkSpan;
import app.text.link.LinkTouchHandler;
import app.log.Logger2;
import app.resources.LayoutIds;
import app.resources.ResourceIds;
import app.resources.StringResources;
import app.ui.ViewUtils;
import app.util2.ClickUtils;
import app.util2.ProtocolUtils;
import app.util2.SafeActivityUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ImportNoticeAdapter extends BaseAdapter {
    public final Context context;
    /**
     * String resource ids, one per row; the row count is the size of this list and getItem returns
     * the id at a position.
     */
    public final List<Integer> itemTypes;
    public ImportNoticeListener listener;
    /**
     * Selects which position map getView uses; when set, position 1 gets the privacy links and the
     * old-phone and related-app rows move down by one.
     */
    public boolean cloneServiceEnabled;
    /**
     * Read by bindRelatedAppText through buildTipText; only the first element of each list is ever
     * used.
     */
    public ArrayList<AppMappingModule> serviceAppList;
    public ArrayList<AppMappingModule> relatedAppList;
    public ArrayList<String> pkgNames;

    public ImportNoticeAdapter(Context context, List<Integer> itemTypes, 
                              ImportNoticeListener listener, boolean cloneServiceEnabled) {
        this.context = context;
        this.itemTypes = itemTypes;
        this.listener = listener;
        this.cloneServiceEnabled = cloneServiceEnabled;
    }

    @Override
    public int getCount() {
        return itemTypes.size();
    }

    @Override
    public Object getItem(int position) {
        return itemTypes.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Rows are recycled: a new view stores its holder as the tag, and a reused view gets the
        // holder back from that tag.
        NoticeViewHolder holder = null;
        if (convertView == null) {
            holder = new NoticeViewHolder();
            convertView = LayoutInflater.from(context).inflate(LayoutIds.item_import_notice, null);
            holder.setTextView((TextView) ViewUtils.findChildView(convertView, ResourceIds.tv_notice_content));
            convertView.setTag(holder);
        } else {
            Object tagObj = convertView.getTag();
            holder = tagObj instanceof NoticeViewHolder ? (NoticeViewHolder) tagObj : null;
        }

        // A reused view whose tag is not a NoticeViewHolder is returned as it is, without new
        // text.
        if (holder == null) {
            return convertView;
        }

        int resId = itemTypes.get(position);
        // Rows are numbered from 1, so position 0 shows "1."; the default locale decides the
        // digits.
        String number = String.format(Locale.getDefault(), "%d", position + 1);
        
        // With the service on, position 1 gets the privacy links, 2 the old-phone link and 3 the
        // related-app link. Without it, 1 is the old-phone row and 2 the related-app row. Every
        // other position shows the number and the plain string.
        if (cloneServiceEnabled) {
            if (position == 2) {
                bindOldPhoneText(holder.getTextView(), resId, number);
            } else if (position == 3) {
                bindRelatedAppText(holder.getTextView(), resId, number);
            } else if (position == 1) {
                bindNoticeWithPrivacyLinks(holder.getTextView(), resId, number);
            } else {
                holder.getTextView().setText(String.format("%s. %s", number, 
                    ResourceUtil.getStringById(context, resId)));
            }
        } else {
            if (position == 1) {
                bindOldPhoneText(holder.getTextView(), resId, number);
            } else if (position == 2) {
                bindRelatedAppText(holder.getTextView(), resId, number);
            } else {
                holder.getTextView().setText(String.format("%s. %s", number, 
                    ResourceUtil.getStringById(context, resId)));
            }
        }
        return convertView;
    }

    /**
     * Stores the lists used by the related-app row. The list view is not redrawn here, so a row
     * already shown keeps its old text until it is bound again.
     */
    public void setLists(ArrayList<AppMappingModule> serviceList, 
                        ArrayList<AppMappingModule> relatedList, 
                        ArrayList<String> pkgNames) {
        this.serviceAppList = serviceList;
        this.relatedAppList = relatedList;
        this.pkgNames = pkgNames;
    }

    /**
     * Links the first occurrence of the related-app label with action 3, which opens the service
     * list. If the chosen text lacks that label, no span is added. This happens, for example, with
     * the empty string that buildTipText returns for clone_only_service when there is no related
     * package name.
     */
    public final void bindRelatedAppText(TextView textView, int resId, String number) {
        String text = buildTipText(resId, serviceAppList, relatedAppList);
        String clickable = ResourceUtil.getStringById(context, StringResources.clone_related_app);
        SpannableStringBuilder spannable = new SpannableStringBuilder(
            String.format("%s. %s", number, text));
        
        applyClickSpan(clickable, spannable, 
            spannable.toString().indexOf(clickable), 3);
        
        textView.setText(spannable);
        // The transparent highlight keeps a tapped link from being painted with the selection
        // color. A movement method is needed for the text view to deliver taps to its click spans.
        textView.setHighlightColor(context.getResources().getColor(android.R.color.transparent));
        textView.setMovementMethod(new LinkTouchHandler());
    }

    /**
     * Links up to three phrases: the tip (action 1, start cloning), the privacy name (action 4)
     * and the agreement name (action 5). Only the clone_import_notice_app_adaptation template gets
     * the privacy and agreement names as format arguments. For any other id they are absent unless
     * the template text contains them, so indexOf returns -1 and applyClickSpan skips them.
     */
    public final void bindNoticeWithPrivacyLinks(TextView textView, int resId, String number) {
        String tip = ResourceUtil.getStringById(context, StringResources.clone_import_notice_four_tip);
        String privacy = ResourceUtil.getStringById(context, 
            StringResources.clone_import_service_tool_privacy);
        String agreement = ResourceUtil.getStringById(context, 
            StringResources.clone_import_service_tool_agreement);

        String content;
        if (resId == StringResources.clone_import_notice_app_adaptation) {
            content = ResourceUtil.getFormattedStringById(context, resId, tip, privacy, agreement);
        } else {
            content = ResourceUtil.getFormattedStringById(context, resId, tip);
        }

        SpannableStringBuilder spannable = new SpannableStringBuilder(
            String.format("%s. %s", number, content));
        
        // Each index is searched in the whole row, including the "N. " prefix, so a phrase that
        // also appears earlier in the text is linked at that earlier spot.
        applyClickSpan(tip, spannable, spannable.toString().indexOf(tip), 1);
        applyClickSpan(privacy, spannable, spannable.toString().indexOf(privacy), 4);
        applyClickSpan(agreement, spannable, spannable.toString().indexOf(agreement), 5);
        
        textView.setText(spannable);
        textView.setHighlightColor(context.getResources().getColor(android.R.color.transparent));
        textView.setMovementMethod(new LinkTouchHandler());
    }

    /**
     * Passes the not-supported phrase as the only format argument, then links it with action 2 so
     * that a tap calls onOldPhoneHelp.
     */
    public final void bindOldPhoneText(TextView textView, int resId, String number) {
        String notSupport = ResourceUtil.getStringById(context, 
            StringResources.clone_old_phone_not_support);
        String content = ResourceUtil.getFormattedStringById(context, resId, notSupport);
        
        SpannableStringBuilder spannable = new SpannableStringBuilder(
            String.format("%s. %s", number, content));
        
        applyClickSpan(notSupport, spannable, spannable.toString().indexOf(notSupport), 2);
        
        textView.setText(spannable);
        textView.setHighlightColor(context.getResources().getColor(android.R.color.transparent));
        textView.setMovementMethod(new LinkTouchHandler());
    }

    /**
     * Chooses the related-app sentence by resId, using only the first module of each list and that
     * module's package-name list. Three ids go to buildAppText with types 1 to 3, and three more
     * go to buildBothServiceAndAppText. Every other id gets the none text.
     */
    public final String buildTipText(int resId, ArrayList<AppMappingModule> serviceApps, 
                               ArrayList<AppMappingModule> relatedApps) {
        AppMappingModule firstService = (EmptyChecks.isCollectionNotEmpty(serviceApps) && !serviceApps.isEmpty()) 
            ? serviceApps.get(0) : null;
        AppMappingModule firstRelated = (EmptyChecks.isCollectionNotEmpty(relatedApps) && !relatedApps.isEmpty()) 
            ? relatedApps.get(0) : null;
            
        // Each name list is null when its list has no first module.
        List<String> serviceNames = (firstService != null) ? firstService.getPkgNameList() : null;
        List<String> relatedNames = (firstRelated != null) ? firstRelated.getPkgNameList() : null;
        
        String relatedLabel = ResourceUtil.getStringById(context, StringResources.clone_related_app);
        String text = "";
        
        if (resId == StringResources.clone_only_service) {
            // Without a related package name this id leaves text as the empty string rather than
            // the none text.
            if (EmptyChecks.isCollectionNotEmpty(relatedNames) && !relatedNames.isEmpty()) {
                // The first related package's label is passed twice, followed by the related-app
                // label that bindRelatedAppText later links.
                text = ResourceUtil.getFormattedStringById(context, resId, 
                    ClickUtils.getAppLabel(context, relatedNames.get(0)),
                    ClickUtils.getAppLabel(context, relatedNames.get(0)),
                    relatedLabel);
            }
        } else if (resId == StringResources.clone_only_app) {
            text = buildAppText(serviceNames, firstService, relatedLabel, 1);
        } else if (resId == StringResources.clone_related_app_more) {
            text = buildAppText(serviceNames, firstService, relatedLabel, 2);
        } else if (resId == StringResources.clone_related_app_one) {
            text = buildAppText(serviceNames, firstService, relatedLabel, 3);
        } else if (resId == StringResources.clone_both_service_and_app) {
            // Argument order: firstRelated fills the serviceApp parameter and firstService fills
            // the relatedApp parameter.
            text = buildBothServiceAndAppText(serviceNames, firstRelated, relatedNames, firstService, 1);
        } else if (resId == StringResources.clone_both_service_and_app_two) {
            text = buildBothServiceAndAppText(serviceNames, firstRelated, relatedNames, firstService, 2);
        } else if (resId == StringResources.clone_both_service_and_app_three) {
            text = buildBothServiceAndAppText(serviceNames, firstRelated, relatedNames, firstService, 3);
        } else {
            text = ResourceUtil.getStringById(context, StringResources.clone_none_service_and_app);
        }
        return text;
    }

    /**
     * type sets both the template and the minimum number of service package names: 3 needs at
     * least three, 2 at least two and 1 at least one. A shortfall does not drop to a smaller
     * template. For example, type 3 with two names skips every branch and returns the none text.
     * The app name comes from mainApp, and the related-app label is always the last format
     * argument.
     */
    public final String buildAppText(List<String> serviceNames, AppMappingModule mainApp, 
                               String relatedLabel, int type) {
        if (EmptyChecks.isCollectionEmpty(serviceNames)) {
            return ResourceUtil.getStringById(context, StringResources.clone_none_service_and_app);
        }
        
        if (type == 3 && serviceNames.size() > 2 && mainApp != null) {
            return ResourceUtil.getFormattedStringById(context, 
                StringResources.clone_related_app_one,
                ClickUtils.getAppLabel(context, serviceNames.get(0)),
                ClickUtils.getAppLabel(context, serviceNames.get(1)),
                ClickUtils.getAppLabel(context, serviceNames.get(2)),
                mainApp.getAppName(),
                relatedLabel);
        } else if (type == 2 && serviceNames.size() > 1 && mainApp != null) {
            return ResourceUtil.getFormattedStringById(context, 
                StringResources.clone_related_app_more,
                ClickUtils.getAppLabel(context, serviceNames.get(0)),
                ClickUtils.getAppLabel(context, serviceNames.get(1)),
                mainApp.getAppName(),
                relatedLabel);
        } else if (type == 1 && mainApp != null) {
            return ResourceUtil.getFormattedStringById(context, 
                StringResources.clone_only_app,
                ClickUtils.getAppLabel(context, serviceNames.get(0)),
                mainApp.getAppName(),
                relatedLabel);
        }
        
        return ResourceUtil.getStringById(context, StringResources.clone_none_service_and_app);
    }

    // serviceApp is only checked for null; the shown app name comes from relatedApp
    public final String buildBothServiceAndAppText(List<String> serviceNames, 
                                            AppMappingModule serviceApp,
                                            List<String> relatedNames, 
                                            AppMappingModule relatedApp, 
                                            int type) {
        // Both package-name lists need an entry. serviceNames comes from the same module that is
        // passed as relatedApp, so relatedApp is non-null past this check.
        if (EmptyChecks.isCollectionEmpty(serviceNames) || EmptyChecks.isCollectionEmpty(relatedNames)) {
            return ResourceUtil.getStringById(context, StringResources.clone_none_service_and_app);
        }
        
        String relatedLabel = ResourceUtil.getStringById(context, StringResources.clone_related_app);
        
        // Same minimums as buildAppText: type 3 needs three service names and type 2 needs two. A
        // shortfall falls through to the none text, and the first related label fills two slots in
        // each template.
        if (type == 3 && serviceNames.size() > 2 && serviceApp != null) {
            return ResourceUtil.getFormattedStringById(context, 
                StringResources.clone_both_service_and_app_three,
                ClickUtils.getAppLabel(context, serviceNames.get(0)),
                ClickUtils.getAppLabel(context, serviceNames.get(1)),
                ClickUtils.getAppLabel(context, serviceNames.get(2)),
                relatedApp.getAppName(),
                ClickUtils.getAppLabel(context, relatedNames.get(0)),
                ClickUtils.getAppLabel(context, relatedNames.get(0)),
                relatedLabel);
        } else if (type == 2 && serviceNames.size() > 1 && serviceApp != null) {
            return ResourceUtil.getFormattedStringById(context, 
                StringResources.clone_both_service_and_app_two,
                ClickUtils.getAppLabel(context, serviceNames.get(0)),
                ClickUtils.getAppLabel(context, serviceNames.get(1)),
                relatedApp.getAppName(),
                ClickUtils.getAppLabel(context, relatedNames.get(0)),
                ClickUtils.getAppLabel(context, relatedNames.get(0)),
                relatedLabel);
        } else if (type == 1 && serviceApp != null) {
            return ResourceUtil.getFormattedStringById(context, 
                StringResources.clone_both_service_and_app,
                ClickUtils.getAppLabel(context, serviceNames.get(0)),
                relatedApp.getAppName(),
                ClickUtils.getAppLabel(context, relatedNames.get(0)),
                ClickUtils.getAppLabel(context, relatedNames.get(0)),
                relatedLabel);
        }
        
        return ResourceUtil.getStringById(context, StringResources.clone_none_service_and_app);
    }

    /**
     * start is the index of text in spannable, or -1 when indexOf found nothing, in which case no
     * span is set. The span covers text.length() characters from start. On click it drops taps
     * that ClickUtils reports as fast repeats, then dispatches actionType.
     */
    public final void applyClickSpan(String text, SpannableStringBuilder spannable, int start, int actionType) {
        if (start < 0) {
            return;
        }
        
        spannable.setSpan(new ClickableLinkSpan(context, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (ClickUtils.isFastClick()) {
                    return;
                }
                dispatchAction(actionType);
            }
        }), start, start + text.length(), 33);
    }

    /**
     * Action codes: 1 starts cloning, 2 opens old-phone help, 3 opens the service list, 4 the
     * privacy page and 5 the agreement page; other codes are only logged. The null-listener check
     * comes first, so without a listener even the web pages, which do not use it, stay closed.
     */
    public final void dispatchAction(int actionType) {
        if (listener == null) {
            return;
        }
        
        if (actionType == 1) {
            listener.onCloneStart();
        } else if (actionType == 4) {
            // A boolean extra tells WebViewActivity which page to show. The activity is started
            // only when ProtocolUtils reports that a web view is available.
            Intent intent = new Intent(context, WebViewActivity.class);
            intent.putExtra("isServiceToolPrivacy", true);
            if (ProtocolUtils.isWebViewAvailable(context)) {
                SafeActivityUtils.startActivitySafely(context, intent, "ImportNoticeAdapter");
            }
        } else if (actionType == 5) {
            Intent intent = new Intent(context, WebViewActivity.class);
            intent.putExtra("isServiceToolAgreement", true);
            if (ProtocolUtils.isWebViewAvailable(context)) {
                SafeActivityUtils.startActivitySafely(context, intent, "ImportNoticeAdapter");
            }
        } else if (actionType == 2) {
            listener.onOldPhoneHelp();
        } else if (actionType == 3) {
            listener.onServiceListOpen();
        } else {
            Logger2.d("ImportNoticeAdapter", "not care");
        }
    }

    /**
     * Callbacks that dispatchAction invokes for the span action codes 3, 2 and 1.
     */
    public interface ImportNoticeListener {
        void onServiceListOpen();
        void onOldPhoneHelp();
        void onCloneStart();
    }

    /**
     * Keeps the row's text view so that a recycled row skips the child lookup.
     */
    public static class NoticeViewHolder {
        public TextView textView;
        
        public TextView getTextView() {
            return textView;
        }
        
        public void setTextView(TextView tv) {
            textView = tv;
        }
    }
}
