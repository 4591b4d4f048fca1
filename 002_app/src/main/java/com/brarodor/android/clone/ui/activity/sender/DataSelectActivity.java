/*
 * Runs the sender-side screen where the user picks which data categories to clone. It shows a grid
 * of nine module tiles and fills their counts and sizes from bundles that arrive through the
 * handler and service callbacks. Selection flags live in a SelectionSet whose indices run parallel
 * to moduleItems. The first three tiles toggle in place; the rest open sub-selection screens whose
 * results come back through onActivityResult. The send button, tips text and select-all box follow
 * the selected total size against a baseline recorded once. startClone2 flattens the selection
 * into a CloneDataInfo for the old-phone agent.
 */
package com.brarodor.android.clone.ui.activity.sender;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brarodor.android.clone.R;
import com.brarodor.android.clone.backupRemoteService.IRemoteServiceCallback;
import com.brarodor.android.clone.cloneprotocol.CloneProtDataDefine;
import com.brarodor.android.clone.cloneprotocol.CloneProtOldPhoneAgent;
import com.brarodor.android.clone.util.Logger;
import com.brarodor.android.clone.util.CloneStateHelper;
import com.brarodor.android.clone.ui.activity.BaseActivity;
import com.brarodor.android.clone.ui.logic.MediaScanTask;
import com.brarodor.android.clone.ui.logic.BackupManager;
import com.brarodor.android.clone.ui.logic.TransferEstimator;
import com.brarodor.android.clone.ui.logic.ServiceCallbackForwarder;
import com.brarodor.android.clone.ui.model.AppInfo;
import com.brarodor.android.clone.ui.model.AppListItem;
import com.brarodor.android.clone.ui.model.AppInfoManager;
import com.brarodor.android.clone.ui.model.MediaFileItem;
import com.brarodor.android.clone.ui.util.SelectionSet;
import com.brarodor.android.clone.ui.util.SizeFormatter;
import com.huawei.android.backup.base.widget.ActionBarHelper;
import com.huawei.cp3.widget.custom.dialog.HwDialogCustom;
import com.huawei.cp3.widget.custom.dialog.HwProgressDialogCustom;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class DataSelectActivity extends BaseActivity
        implements View.OnClickListener, AdapterView.OnItemClickListener {
  /**
   * Holds at most one alert dialog at a time; every method that shows one first dismisses and
   * clears the previous one.
   */
  HwDialogCustom alertDialog;
  private GridView gridView;
  private Button sendButton;
  /**
   * Counts by module key, taken from the module data bundle; getView uses them to label unselected
   * tiles. Under "other" it stores the number of other modules, not items.
   */
  private HashMap<String, Integer> moduleCounts;
  /**
   * Created in the constructor and registered with BackupManager in onResume. applyModuleData
   * posts message 1700 to it, and MediaScanTask reports to it.
   */
  Handler handler;
  GridAdapter adapter;
  int estimatedMinutes;
  private View titleBar;
  private TextView tipsView;
  /**
   * The nine tiles in a fixed order. Positions double as SelectionSet indices, and positions 0 to
   * 2 (contact, sms, calllog) are the ones toggled in place.
   */
  private ArrayList<AppListItem> moduleItems;
  private MediaFileItem pictureItem;
  private MediaFileItem videoItem;
  private MediaFileItem smsItem;
  private MediaFileItem callLogItem;
  private MediaFileItem contactItem;
  private MediaFileItem audioItem;
  private MediaFileItem appItem;
  private MediaFileItem otherItem;
  boolean stateFlag = false;
  private ArrayList<AppListItem> appList;
  /**
   * Maps each tile's normal icon resource to its disabled variant. getView unboxes the lookup for
   * item.iconRes, so every icon used in fetchModuleInfo needs an entry here.
   */
  private HashMap<Integer, Integer> disabledIcons;
  boolean appListReady = false;
  boolean actionFlag = false;
  private CheckBox selectAllBox;
  private TextView selectAllLabel;
  private MediaFileItem documentItem;
  private boolean firstLoad = true;
  /**
   * Filled by restoreSelection through addItem, one entry per tile in order; after that it is only
   * changed by index.
   */
  SelectionSet<AppListItem> itemSelector = null;
  // Total size of everything selectable, compared against the current selection
  private volatile long fullSelectionSize = 0L;
  private int receiverType;
  /**
   * Time of the last accepted send tap, used for the 1.5 second debounce in onClick.
   */
  private long lastSendClickTime;
  long sizeLimit = 10485760L;
  /**
   * Keys of modules that cannot be chosen. Some are preset when the receiver type is 2, and the
   * rest are added when a module reports a zero count. It drives isEnabled, the greyed tile look
   * and applySelectionDefaults.
   */
  private ArrayList<String> disabledModules;
  private HwProgressDialogCustom progressDialog;
  ItemListener itemListener;
  ListenerCallback listenerCallback;
  ServiceCallbackForwarder serviceCallback;

  /**
   * The handler is built here so it exists before any lifecycle callback registers it or posts to
   * it.
   */
  public DataSelectActivity() {
    this.handler = new DataSelectHandler(this);
  }

  /**
   * Builds the tiles in grid order, each with a count of 0 until applyModuleData fills it.
   * Contact, sms and calllog share type 106, so a type lookup for 106 would always reach contact
   * first. The other types are unique, and refreshCategory and onItemClick rely on that.
   */
  private void fetchModuleInfo() {
    contactItem = new MediaFileItem(getString(R.string.contact), 0,
            "contact");
    contactItem.type = 106;
    contactItem.iconRes = R.drawable.ic_date_contact;
    moduleItems.add(contactItem);

    smsItem = new MediaFileItem(getString(R.string.sms), 0, "sms");
    smsItem.type = 106;
    smsItem.iconRes = R.drawable.ic_date_message;
    moduleItems.add(smsItem);

    callLogItem = new MediaFileItem(getString(R.string.calllog), 0,
            "calllog");
    callLogItem.type = 106;
    callLogItem.iconRes = R.drawable.ic_date_call;
    moduleItems.add(callLogItem);

    pictureItem = new MediaFileItem(getString(R.string.photo), 0, "picture");
    pictureItem.type = 105;
    pictureItem.iconRes = R.drawable.ic_date_picture;
    moduleItems.add(pictureItem);
    audioItem = new MediaFileItem(getString(R.string.audio), 0, "audio");
    audioItem.type = 109;
    audioItem.iconRes = R.drawable.ic_date_music;
    moduleItems.add(audioItem);
    videoItem = new MediaFileItem(getString(R.string.video), 0, "video");
    videoItem.type = 110;
    videoItem.iconRes = R.drawable.ic_date_video;
    moduleItems.add(videoItem);
    documentItem = new MediaFileItem(getString(R.string.doc), 0, "document");
    documentItem.type = 112;
    documentItem.iconRes = R.drawable.ic_date_document;
    moduleItems.add(documentItem);
    appItem = new MediaFileItem(getString(R.string.application), 0, "app");
    appItem.type = 107;
    appItem.iconRes = R.drawable.ic_date_app;
    moduleItems.add(appItem);
    otherItem = new MediaFileItem(getString(R.string.more), 0, "other");
    otherItem.type = 108;
    otherItem.iconRes = R.drawable.ic_date_more;
    moduleItems.add(otherItem);
  }

  /**
   * Builds the icon map that getView uses for disabled tiles, one entry per tile icon set in
   * fetchModuleInfo.
   */
  private void acquireWakeLock() {
    this.disabledIcons = new HashMap<>();
    this.disabledIcons.put(Integer.valueOf(R.drawable.ic_date_contact),
            Integer.valueOf(R.drawable.ic_date_contact_disabled));
    this.disabledIcons.put(Integer.valueOf(R.drawable.ic_date_message),
            Integer.valueOf(R.drawable.ic_date_message_disabled));
    this.disabledIcons.put(Integer.valueOf(R.drawable.ic_date_call),
            Integer.valueOf(R.drawable.ic_date_call_disabled));
    this.disabledIcons.put(Integer.valueOf(R.drawable.ic_date_picture),
            Integer.valueOf(R.drawable.ic_date_picture_disabled));
    this.disabledIcons.put(Integer.valueOf(R.drawable.ic_date_music),
            Integer.valueOf(R.drawable.ic_date_music_disabled));
    this.disabledIcons.put(Integer.valueOf(R.drawable.ic_date_video),
            Integer.valueOf(R.drawable.ic_date_video_disabled));
    this.disabledIcons.put(Integer.valueOf(R.drawable.ic_date_document),
            Integer.valueOf(R.drawable.ic_date_document_disabled));
    this.disabledIcons.put(Integer.valueOf(R.drawable.ic_date_app),
            Integer.valueOf(R.drawable.ic_date_app_disabled));
    this.disabledIcons.put(Integer.valueOf(R.drawable.ic_date_more),
            Integer.valueOf(R.drawable.ic_date_more_disabled));
  }

  @Override
  protected void onActivityResult(final int requestCode, final int resultCode, final Intent intent) {
    super.onActivityResult(requestCode, resultCode, intent);
    if (resultCode == 1702) {
      this.refreshCategory(requestCode);
      this.updateSendButton();
      this.updateSelectAllState();
      this.adapter.notifyDataSetChanged();
      return;
    }
    if (resultCode == 2117) {
      this.finish();
    }
  }

  /**
   * Reads the stored selection for one module type and copies it into the first tile of that type:
   * its count, its children and its byte size from calcSelectedBytes. The tile is selected exactly
   * when that size is above zero. For example, three chosen videos of 1000 bytes each give size
   * 3000, and the video tile at index 5 is selected. A null selection leaves everything unchanged.
   */
  private void refreshCategory(final int type) {
    final ArrayList<AppListItem> selected = AppInfoManager.getInstance().getSelectedItems(type);
    if (selected != null) {
      MediaFileItem category = null;
      int fallbackIndex = 0;
      int index = 0;
      while (true) {
        if (index >= this.moduleItems.size()) {
          index = fallbackIndex;
          break;
        }
        if (this.moduleItems.get(index).type == type) {
          category = (MediaFileItem) this.moduleItems.get(index);
          break;
        }
        ++index;
      }
      category.count = selected.size();
      category.setChildren(selected);
      if (category != null) {
        category.size = this.calcSelectedBytes(selected);
        if (category.size > 0L) {
          this.itemSelector.setSelected(index, true);
          return;
        }
        this.itemSelector.setSelected(index, false);
      }
    }
  }

  @Override
  public void onItemClick(final AdapterView<?> adapterView, final View view, final int position, final long id) {
    // The first three modules are toggled in place, the others open a selection screen
    if (position < 3) {
      this.itemSelector.setSelected(position, !this.itemSelector.isSelected(position));
      this.adapter.notifyDataSetChanged();
      this.updateSendButton();
      this.updateSelectAllState();
      return;
    }
    // The request code equals the tile's type so onActivityResult can pass it back to
    // refreshCategory. Types without a case here do nothing.
    switch (((AppListItem) this.itemSelector.getItems().get(position)).type) {
      case 109:
        this.startActivityForResult(new Intent(this, AudioSelectActivity.class), 109);
        return;
      case 112:
        this.startActivityForResult(new Intent(this, DocSelectActivity.class), 112);
        return;
      case 105:
        this.startActivityForResult(new Intent(this, PictureFolderSelectActivity.class), 105);
        return;
      case 110:
        this.startActivityForResult(new Intent(this, VideoSelectActivity.class), 110);
        return;
      case 108:
        this.startActivityForResult(new Intent(this, OtherSelectActivity.class), 108);
        return;
      case 107:
        this.startActivityForResult(new Intent(this, AppSelectActivity.class), 107);
    }
  }

  @Override
  public void onClick(final View view) {
    switch (view.getId()) {
      case R.id.btn_send:
        // The dialog is shown before the debounce check, so it also appears for a tap that is then
        // ignored.
        this.showProgressDialog(this.getResources().getString(R.string.is_prepare_data), true);
        final long currentTimeMillis = System.currentTimeMillis();
        // Ignore repeated taps within 1.5 seconds
        if (currentTimeMillis - this.lastSendClickTime > 1500L) {
          BackupManager.getInstance().prepareSend();
          this.lastSendClickTime = currentTimeMillis;
          return;
        }
        break;
      case R.id.cbox_all:
        if (this.selectAllBox.isChecked()) {
          this.showLoading(getString(R.string.is_prepare_data));
          this.loadInstalledApps();
          final MediaScanTask task = new MediaScanTask(3202, this.handler);
          new Thread(task).start();
        } else {
          this.clearSelection();
        }
        this.updateSendButton();
      // The select-all branch falls through to here, where nothing else happens.
      default:
    }
  }

  /**
   * Records the total of the current selection as fullSelectionSize. refreshData calls it once,
   * right after applySelectionDefaults has selected every enabled tile, so the value is the
   * "everything selected" baseline.
   */
  private void releaseWakeLock() {
    this.fullSelectionSize = TransferEstimator.getTotalSize(this.itemSelector.getSelectedItems());
  }

  /**
   * The box is checked only when app and media data have both loaded and the selected total
   * reaches the baseline. For example, with a baseline of 5000 bytes and 4000 selected, it stays
   * unchecked and shows the select-all label. checkAppsReady runs first and may fill the baseline
   * as a side effect.
   */
  private void updateSelectAllState() {
    if (this.checkAppsReady() && this.checkMediaReady() && TransferEstimator.getTotalSize(this.itemSelector.getSelectedItems()) >= this.fullSelectionSize) {
      this.selectAllBox.setChecked(true);
      this.selectAllLabel.setText(this.getResources().getString(R.string.select_null));
      return;
    }
    this.selectAllBox.setChecked(false);
    this.selectAllLabel.setText(this.getResources().getString(R.string.select_all));
  }

  /**
   * Receiver type 2 skips apps and is always ready. Otherwise the field appList is reloaded, and
   * apps count as ready when that list exists or the app tile reports zero apps. When ready and
   * the baseline is still 0, the baseline becomes the sum of enabled modules other than app and
   * other, plus every app and every supported other module.
   */
  private boolean checkAppsReady() {
    int appCount = 0;
    if (this.receiverType != 2) {
      this.appList = AppInfoManager.getInstance().getAppList();

      for (AppListItem item : this.moduleItems) {
        if ("app".equals(item.key)) {
          appCount = item.count;
          break;
        }
      }
      final boolean ready = this.appList != null || appCount == 0;
      if (ready && this.fullSelectionSize == 0L) {
        for (AppListItem module : this.moduleItems) {
          if (!this.disabledModules.contains(module.key) && !"other".equals(module.key) && !"app".equals(module.key)) {
            // Where AppInfoManager keeps a per-item list for the type, the items' sizes are
            // summed; otherwise the tile's own size is used.
            final ArrayList<AppListItem> typeItems = AppInfoManager.getInstance().getItemsOfType(module.type);
            if (typeItems == null) {
              this.fullSelectionSize += module.size;
            } else {
              final Iterator<AppListItem> typeIterator = typeItems.iterator();
              while (typeIterator.hasNext()) {
                this.fullSelectionSize += typeIterator.next().size;
              }
            }
          }
        }
        if (this.appList != null) {
          final Iterator<AppListItem> appIterator = this.appList.iterator();
          while (appIterator.hasNext()) {
            this.fullSelectionSize += appIterator.next().size;
          }
        }
        final Iterator<AppListItem> otherIterator = this.filterSupported(AppInfoManager.getInstance().getOtherItems()).iterator();
        while (otherIterator.hasNext()) {
          this.fullSelectionSize += otherIterator.next().size;
        }
      }
      return ready;
    }
    return true;
  }

  /**
   * Pictures and videos count as ready when their lists exist or their tiles report zero items.
   * For receiver type 2 only, and only while the baseline is 0, the baseline is built from every
   * video, every picture folder and the contact tile. Together with checkAppsReady, exactly one of
   * the two fills it for each receiver type.
   */
  private boolean checkMediaReady() {
    int videoCount = 0;
    final ArrayList<AppListItem> pictureFolders = AppInfoManager.getInstance().getPictureFolders();
    final ArrayList<AppListItem> videos = AppInfoManager.getInstance().getVideoItems();
    int pictureCount = 0;
    for (final AppListItem item : this.moduleItems) {
      if ("picture".equals(item.key)) {
        pictureCount = item.count;
      } else {
        if (!"video".equals(item.key)) {
          continue;
        }
        videoCount = item.count;
      }
    }
    final boolean contData = (pictureFolders != null || pictureCount == 0) && (videos != null || videoCount == 0);
    if (contData && this.receiverType == 2 && this.fullSelectionSize == 0L) {
      if (videos != null) {
        final Iterator<AppListItem> videoIterator = videos.iterator();
        while (videoIterator.hasNext()) {
          this.fullSelectionSize += videoIterator.next().size;
        }
      }
      if (pictureFolders != null) {
        final Iterator<AppListItem> pictureIterator = pictureFolders.iterator();
        while (pictureIterator.hasNext()) {
          this.fullSelectionSize += pictureIterator.next().size;
        }
      }
      for (final AppListItem module : this.moduleItems) {
        if ("contact".equals(module.key)) {
          this.fullSelectionSize += module.size;
        }
      }
    }
    return contData;
  }

  /**
   * When no cached app list exists or it is empty, appList is reset to a new empty list and marked
   * not ready, and the remote service is asked for installed apps. A RemoteException is only
   * logged.
   */
  private void loadInstalledApps() {
    if ((this.appList = AppInfoManager.getInstance().getAppList()) == null || this.appList.size() == 0) {
      this.appListReady = false;
      this.appList = new ArrayList<>();
      try {
        this.remoteService.getInstallAppInfo();
      } catch (RemoteException ex) {
        Logger.error("NewBaseActivity", "", ex);
      }
    } else {
      this.appListReady = true;
    }
  }

  /**
   * Each key of the bundle is a package name mapping to a nested bundle with apkSize, dataSize,
   * versionCode, versionName and appName. App data counts only when isAppDataEnabled: with apk 20
   * and data 5, size is 25 with dataSize 5, or else 20 with dataSize 0. The APK is always
   * selected. Entries are appended to the list that loadInstalledApps created, and the list is
   * saved even when the bundle is empty.
   */
  void applyAppInfo(final Bundle bundle) {
    if (bundle != null && bundle.size() > 0) {
      final boolean appDataEnabled = this.isAppDataEnabled();
      for (final String packageName : bundle.keySet()) {
        final long apkSize = bundle.getBundle(packageName).getLong("apkSize");
        final long dataSize = bundle.getBundle(packageName).getLong("dataSize");
        final int versionCode = bundle.getBundle(packageName).getInt("versionCode");
        final String versionName = bundle.getBundle(packageName).getString("versionName");
        final String appName = bundle.getBundle(packageName).getString("appName");
        final AppInfo app = new AppInfo(appName, 0, packageName, packageName);
        app.type = 107;
        if (appDataEnabled) {
          app.setDataSelected(true);
          app.size = apkSize + dataSize;
          app.dataSize = dataSize;
        } else {
          app.setDataSelected(false);
          app.size = apkSize;
          app.dataSize = 0L;
        }
        app.setApkSelected(true);
        app.versionCode = versionCode;
        app.versionName = versionName;
        this.appList.add(app);
      }
    }
    AppInfoManager.getInstance().saveAppList(this.appList);
  }

  /**
   * Non-cancelable, so the OK button handled by ErrorDialogListener is the only way to close it.
   */
  void showErrorDialog(final String message) {
    final HwDialogCustom dialog = new HwDialogCustom(this, R.style.CustomDialogTheme);
    dialog.setTitle(R.string.dialog_title);
    dialog.setMessage(message);
    dialog.setPositiveButton(R.string.btn_ok, new ErrorDialogListener(this, dialog));
    dialog.setCancelable(false);
    dialog.show();
  }

  /**
   * Stores the selected tiles in AppInfoManager, then flattens them. The app tile (type 107) adds
   * one app entry per child AppInfo with its apk and data flags. The other tile (108) adds one
   * module entry per child module and is skipped when it has none. Every other tile adds a single
   * module entry with its key, type, count and size.
   */
  final void startClone2() {
    final ArrayList<AppListItem> selectedItems = this.itemSelector.getSelectedItems();
    AppInfoManager.getInstance().setCloneItems(selectedItems);
    final CloneProtDataDefine.CloneDataInfo cloneDataInfo = new CloneProtDataDefine.CloneDataInfo();
    for (final AppListItem item : selectedItems) {
      final int type = item.type;
      if (type == 107) {
        final ArrayList<AppListItem> apps = item.getChildren();
        for (int index = 0; index < apps.size(); ++index) {
          final AppInfo app = (AppInfo) apps.get(index);
          final CloneProtDataDefine.CloneDataAppItem appInfo = new CloneProtDataDefine.CloneDataAppItem();
          appInfo.appName = app.name;
          appInfo.pkgName = app.packageName;
          appInfo.hasData = app.isDataSelected();
          appInfo.hasApk = app.isApkSelected();
          appInfo.apkSize = app.size;
          appInfo.dataSize = app.dataSize;
          cloneDataInfo.appsInfo.add(appInfo);
        }
      } else if (type == 108) {
        final ArrayList<AppListItem> children = item.getChildren();
        if (children == null || children.size() <= 0) {
          continue;
        }
        final Iterator<AppListItem> iterator = children.iterator();
        while (iterator.hasNext()) {
          final AppListItem child = iterator.next();
          final CloneProtDataDefine.CloneDataItem cloneDataItem = new CloneProtDataDefine.CloneDataItem(child.key, type, child.count, child.size);
          cloneDataInfo.modulesInfo.add(cloneDataItem);
        }
      } else {
        final CloneProtDataDefine.CloneDataItem cloneDataItem2 = new CloneProtDataDefine.CloneDataItem(item.key, type, item.count, item.size);
        cloneDataInfo.modulesInfo.add(cloneDataItem2);
      }
    }
    CloneProtOldPhoneAgent.getInstance().startClone(cloneDataInfo);
  }

  @Override
  protected void initMenu() {
    final ActionBarHelper actionBarHelper = new ActionBarHelper(this.titleBar, this, false);
    actionBarHelper.setTitle(this.getTitleText());
    actionBarHelper.setTitleColor(R.color.title_text_color);
  }

  /**
   * Overridden with an empty body, so the base class's version does not run for this screen.
   */
  @Override
  protected void setTranslucentStatus() {
  }

  @Override
  protected String getTitleText() {
    return this.getResources().getString(R.string.select_data);
  }

  @Override
  protected void initContentView() {
    this.setContentView(R.layout.data_select_act);
    this.gridView = (GridView) this.findViewById(R.id.gridview);
    this.titleBar = this.findViewById(R.id.titlebar);
    this.sendButton = (Button) this.findViewById(R.id.btn_send);
    this.tipsView = (TextView) this.findViewById(R.id.tv_tips);
    this.selectAllBox = (CheckBox) this.findViewById(R.id.cbox_all);
    this.selectAllLabel = (TextView) this.findViewById(R.id.tv_cbox_all);
    this.adapter = new GridAdapter();
    this.gridView.setAdapter(this.adapter);
    this.showLoading(this.getResources().getString(R.string.is_prepare_data));
  }

  @Override
  protected void initData() {
    this.moduleItems = new ArrayList<>();
    this.disabledModules = new ArrayList<>();
    this.moduleCounts = new HashMap<>();
    this.fullSelectionSize = 0L;
    this.fetchModuleInfo();
    this.acquireWakeLock();
    this.itemSelector = new SelectionSet<>();
    this.receiverType = AppInfoManager.getInstance().getPeerDeviceInfo().getDeviceType();
    // Modules not offered when the receiver type is 2
    if (this.receiverType == 2) {
      this.disabledModules.add("app");
      this.disabledModules.add("sms");
      this.disabledModules.add("calllog");
      this.disabledModules.add("audio");
      this.disabledModules.add("document");
      this.disabledModules.add("other");
    }
    this.itemListener = new ItemListener(this);
  }

  @Override
  protected void initListeners() {
    // Send starts disabled; updateSendButton enables it once the selection has a size above zero.
    this.sendButton.setOnClickListener(this);
    this.selectAllBox.setOnClickListener(this);
    this.gridView.setOnItemClickListener(this);
    this.sendButton.setEnabled(false);
  }

  /**
   * Replaces any current alert with a non-cancelable one whose only button is cancel, handled by
   * CancelDialogListener.
   */
  private void showCancelDialog(final String title, final String message) {
    if (this.alertDialog != null) {
      this.alertDialog.dismiss();
      this.alertDialog = null;
    }
    (this.alertDialog = new HwDialogCustom(this, R.style.CustomDialogTheme)).setTitle(title);
    this.alertDialog.setMessage(message);
    this.alertDialog.setNegativeButton(this.getResources().getString(R.string.cancel), new CancelDialogListener(this));
    this.alertDialog.setCancelable(false);
    this.alertDialog.show();
  }

  /**
   * Same replacement pattern as showCancelDialog, but with a single OK button handled by
   * OkDialogListener.
   */
  final void showOkDialog(final String title, final String message) {
    if (this.alertDialog != null) {
      this.alertDialog.dismiss();
      this.alertDialog = null;
    }
    (this.alertDialog = new HwDialogCustom(this, R.style.CustomDialogTheme)).setTitle(title);
    this.alertDialog.setMessage(message);
    this.alertDialog.setPositiveButton(this.getResources().getString(R.string.btn_ok), new OkDialogListener(this));
    this.alertDialog.setCancelable(false);
    this.alertDialog.show();
  }

  private void showLoading(final String message) {
    this.showProgressDialog(message, false);
  }

  /**
   * Builds a new dialog on every call. cancelable decides whether back can close it, and a touch
   * outside never closes it.
   */
  private void showProgressDialog(final String message, final boolean cancelable) {
    (this.progressDialog = new HwProgressDialogCustom(this, R.style.CustomDialogTheme)).setMessage(message);
    this.progressDialog.setCancelable(cancelable);
    this.progressDialog.setCanceledOnTouchOutside(false);
    this.progressDialog.show();
  }

  /**
   * The reference is cleared only when the dialog was showing.
   */
  final void dismissProgress() {
    if (this.progressDialog != null && this.progressDialog.isShowing()) {
      this.progressDialog.dismiss();
      this.progressDialog = null;
    }
  }

  @Override
  public boolean onKeyDown(final int keyCode, final KeyEvent keyEvent) {
    if (keyCode == 4) {
      if (this.alertDialog != null) {
        this.alertDialog.dismiss();
        this.alertDialog = null;
      }
      this.dismissProgress();
      (this.alertDialog = new HwDialogCustom(this, R.style.CustomDialogTheme)).setTitle(this.getResources().getString(R.string.dialog_title));
      this.alertDialog.setMessage(this.getResources().getString(R.string.alert_cancle_content));
      this.alertDialog.setPositiveButton(this.getResources().getString(R.string.btn_ok), new ExitOkListener(this));
      this.alertDialog.setNegativeButton(this.getResources().getString(R.string.cancel), new ExitCancelListener(this));
      this.alertDialog.setCancelable(false);
      this.alertDialog.show();
    }
    return super.onKeyDown(keyCode, keyEvent);
  }

  @Override
  protected void onResume() {
    super.onResume();
    BackupManager.getInstance().registerHandler(this.handler, this);
  }

  @Override
  protected void onPause() {
    super.onPause();
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    try {
      AppInfoManager.getInstance().cancelTask(3201);
    } catch (Exception ex) {
    }
  }

  @Override
  protected void clearCallback() {
    this.listenerCallback = new ListenerCallback(this);
    this.serviceConnection = this.listenerCallback;
  }

  @Override
  protected void startBackupService() {
    this.startAndBindService();
  }

  @Override
  protected IRemoteServiceCallback getRemoteCallback() {
    this.serviceCallback = new ServiceCallbackForwarder(this.handler);
    return this.serviceCallback;
  }

  /**
   * Bundle keys are module keys, each mapping to a nested bundle with ModuleCount and ModuleSize.
   * The first pass builds an "other" child entry for each known other-module key present. The
   * second pass updates the matching tiles and disables those with zero count. The finally block
   * always rebuilds the selection and posts message 1700 after 500 ms, even for an empty bundle or
   * after an error.
   */
  void applyModuleData(final Bundle bundle) {
    try {
      if (bundle != null && bundle.size() > 0) {
        final Map resources = AppInfoManager.getInstance().getOtherModuleResources();
        final ArrayList<AppListItem> list = new ArrayList<AppListItem>();
        for (final String key : AppInfoManager.getInstance().getOtherModuleKeys()) {
          if (bundle.keySet().contains(key)) {
            final int count = bundle.getBundle(key).getInt("ModuleCount");
            final long size = bundle.getBundle(key).getLong("ModuleSize");
            // Each resource entry holds the name string resource at index 0 and the icon resource
            // at index 1.
            final Integer[] resIds = (Integer[]) resources.get(key);
            final String name = this.getString(resIds[0].intValue());
            final int iconRes = resIds[1];
            final MediaFileItem module = new MediaFileItem(name, count, key, iconRes);
            module.size = size;
            module.type = 108;
            list.add(module);
          }
        }
        for (final AppListItem item : this.moduleItems) {
          if (bundle.keySet().contains(item.key)) {
            final int count = bundle.getBundle(item.key).getInt("ModuleCount");
            final long size = bundle.getBundle(item.key).getLong("ModuleSize");
            this.moduleCounts.put(item.key, Integer.valueOf(count));
            item.count = count;
            item.size = size;
            if (count > 0 || this.disabledModules.contains(item.key)) {
              continue;
            }
            this.disabledModules.add(item.key);

          }
        }
        // Disables "other" when no other module was present; its tile count becomes the number of
        // modules, not the number of items.
        final int size = list.size();
        if (size <= 0 && !this.disabledModules.contains("other")) {
          this.disabledModules.add("other");

        }
        this.otherItem.count = size;
        this.moduleCounts.put("other", size);
        AppInfoManager.getInstance().setOtherItems(list);
      }
    } catch (Exception ex) {
      Logger.error("NewBaseActivity", "setModuleData Err : ", ex);
    } finally {
      this.restoreSelection(this.moduleItems);
      final Message message = this.handler.obtainMessage();
      message.what = 1700;
      this.handler.sendMessageDelayed(message, 500L);
    }
  }

  /**
   * Marks every picture, every video and, for receivers other than type 2, every supported other
   * module, app, audio and document item as selected, refreshing each tile from those choices.
   * applySelectionDefaults runs afterwards, so its enabled-or-disabled rule overrides the
   * size-based flags. Only the first call records the baseline.
   */
  final void refreshData() {
    AppInfoManager.getInstance().setSelectedPictures(this.collectSelectedItems());
    AppInfoManager.getInstance().setSelectedVideoItems(AppInfoManager.getInstance().getVideoItems());
    this.refreshCategory(105);
    this.refreshCategory(110);
    if (this.receiverType != 2) {
      AppInfoManager.getInstance().setSelectedOtherItems(this.filterSupported(AppInfoManager.getInstance().getOtherItems()));

      this.applyAppSelection();
      AppInfoManager.getInstance().saveSelectedApps(this.appList);
      AppInfoManager.getInstance().saveAudioSelection(AppInfoManager.getInstance().getAudioItems());
      AppInfoManager.getInstance().saveDocSelection(AppInfoManager.getInstance().getDocItems());
      this.refreshCategory(108);
      this.refreshCategory(107);
      this.refreshCategory(109);
      this.refreshCategory(112);
    }
    this.applySelectionDefaults();
    if (this.firstLoad) {
      this.releaseWakeLock();
      this.firstLoad = false;
    }
    this.adapter.notifyDataSetChanged();
    this.updateSendButton();
  }

  /**
   * Flattens the children of all picture folders and saves a per-folder list of true flags keyed
   * by group key. Folders with 2 and 3 pictures give 5 items, with flag lists of sizes 2 and 3.
   * The folder list must already be loaded.
   */
  private ArrayList<AppListItem> collectSelectedItems() {
    final ArrayList<AppListItem> folders = AppInfoManager.getInstance().getPictureFolders();
    final HashMap<String, ArrayList<Boolean>> selectionMap = new HashMap<String, ArrayList<Boolean>>();
    final ArrayList<AppListItem> pictures = new ArrayList<AppListItem>();
    for (int i = 0; i < folders.size(); ++i) {
      final ArrayList<Boolean> flags = new ArrayList<Boolean>();
      final MediaFileItem folder = (MediaFileItem) folders.get(i);
      final ArrayList<AppListItem> children = folder.getChildren();
      for (int j = 0; j < children.size(); ++j) {
        pictures.add(children.get(j));
        flags.add(Boolean.valueOf(true));
      }
      selectionMap.put(folder.getGroupKey(), flags);
    }
    AppInfoManager.getInstance().setPictureSelectionMap(selectionMap);
    return pictures;
  }

  /**
   * Every app gets its APK selected, and data follows isAppDataEnabled, matching how applyAppInfo
   * sized them. Each entry of appList must be an AppInfo.
   */
  private void applyAppSelection() {
    final boolean appDataEnabled = this.isAppDataEnabled();
    for (final AppListItem next : this.appList) {
      if (appDataEnabled) {
        ((AppInfo) next).setDataSelected(true);
      } else {
        ((AppInfo) next).setDataSelected(false);
      }
      ((AppInfo) next).setApkSelected(true);
    }
  }

  /**
   * Both the receiver's capacity flag and the local data clone mode must equal 1; without capacity
   * info the result is false.
   */
  private boolean isAppDataEnabled() {
    final CloneProtDataDefine.CapacityInfo capacityInfo = AppInfoManager.getInstance().getCapacityInfo();
    return capacityInfo != null && capacityInfo.appDataFlag == 1 && 1 == CloneStateHelper.getDataCloneMode(this);
  }

  /**
   * Keeps modules that the receiver lists as supported and that have at least one item. Without
   * capacity info the result is empty. Every entry must be a MediaFileItem.
   */
  private ArrayList<AppListItem> filterSupported(final ArrayList<AppListItem> list) {
    final ArrayList<AppListItem> supported = new ArrayList<AppListItem>();
    final CloneProtDataDefine.CapacityInfo capacityInfo = AppInfoManager.getInstance().getCapacityInfo();
    if (capacityInfo != null) {
      for (int size = list.size(), i = 0; i < size; ++i) {
        final MediaFileItem module = (MediaFileItem) list.get(i);
        if (capacityInfo.supportModule.contains(module.key) && module.count > 0) {
          supported.add(module);
        }
      }
    }
    return supported;
  }

  /**
   * Appends one entry per tile in order so SelectionSet indices match moduleItems. Tiles with zero
   * count start unselected. For receiver type 2 only index 0 starts selected, and only when not
   * disabled. Otherwise indices 0 to 2 start selected.
   */
  private void restoreSelection(final ArrayList<AppListItem> list) {
    for (int i = 0; i < list.size(); ++i) {
      final int count = list.get(i).count;
      final String key = list.get(i).key;
      if (count > 0) {
        if (this.receiverType == 2) {
          if (this.disabledModules.contains(key) || i > 0) {
            this.itemSelector.addItem(false, list.get(i));
          } else {
            this.itemSelector.addItem(true, list.get(i));
          }
        } else if (i < 3) {
          this.itemSelector.addItem(true, list.get(i));
        } else {
          this.itemSelector.addItem(false, list.get(i));
        }
      } else {
        this.itemSelector.addItem(false, list.get(i));
      }
    }
  }

  /**
   * Selects every enabled tile and clears every disabled one, whatever was chosen before, then
   * syncs select-all.
   */
  private void applySelectionDefaults() {
    for (int size = this.moduleItems.size(), i = 0; i < size; ++i) {
      final String key = this.moduleItems.get(i).key;
      if (!this.disabledModules.contains(key)) {
        this.itemSelector.setSelected(i, true);
      } else {
        this.itemSelector.setSelected(i, false);
      }
    }
    this.updateSelectAllState();
  }

  /**
   * Cancels task 3201 first, then unselects every tile; the selections stored in AppInfoManager
   * are left as they are.
   */
  private void clearSelection() {
    try {
      AppInfoManager.getInstance().cancelTask(3201);
    } catch (Exception ex) {
      ex.printStackTrace();
    }
    for (int size = this.moduleItems.size(), i = 0; i < size; ++i) {
      this.itemSelector.setSelected(i, false);
    }
    this.updateSelectAllState();
    this.adapter.notifyDataSetChanged();
  }

  /**
   * Sums the byte sizes of a list and adds nothing for entries at or below zero. An app of size 25
   * with dataSize 5 adds 20 when its data is not selected.
   */
  private long calcSelectedBytes(final ArrayList<AppListItem> list) {
    long total = 0L;
    for (final AppListItem next : list) {
      long itemBytes;
      if (next.type == 107) {
        final MediaFileItem module = (MediaFileItem) next;
        final AppInfo app = (AppInfo) module;
        // Without app data only the APK part is counted
        if (((AppInfo) module).isDataSelected()) {
          itemBytes = app.size;
        } else {
          itemBytes = app.size - app.dataSize;
        }
      } else {
        itemBytes = next.size;
      }
      total += ((itemBytes > 0L) ? itemBytes : 0L);
    }
    return total;
  }

  /**
   * Recomputes the tip and button from the current selection. Minutes are rounded up, so 61 s
   * gives ceil(61/60.0) = 2.
   */
  final void updateSendButton() {
    final ArrayList<AppListItem> selected = this.itemSelector.getSelectedItems();
    final long totalSize = TransferEstimator.getTotalSize(selected);
    final long seconds = TransferEstimator.getEstimatedSeconds(selected);
    if (totalSize > 0L) {
      this.tipsView.setVisibility(View.VISIBLE);
      final String sizeText = SizeFormatter.format(totalSize);
      this.estimatedMinutes = (int) Math.ceil(seconds / 60.0);
      this.tipsView.setText(SizeFormatter.formatTips(sizeText, this.estimatedMinutes));
      this.sendButton.setEnabled(true);
      this.sendButton.setTextColor(this.getResources().getColor(R.color.send_btn_text_color));
    } else {
      // The tip is INVISIBLE, so it keeps its space and the layout does not shift. With
      // nothing to send, the select-all box is unchecked too.
      this.tipsView.setVisibility(View.INVISIBLE);
      this.sendButton.setEnabled(false);
      this.selectAllBox.setChecked(false);
      this.sendButton.setTextColor(this.getResources().getColor(R.color.send_btn_text_color_disable));
    }
  }

  /**
   * Renders moduleItems as grid tiles, reading selection and disabled state from the activity.
   */
  class GridAdapter extends BaseAdapter {
    @Override
    public int getCount() {
      if (DataSelectActivity.this.moduleItems != null) {
        return DataSelectActivity.this.moduleItems.size();
      }
      return 0;
    }

    @Override
    public Object getItem(final int position) {
      if (DataSelectActivity.this.moduleItems != null) {
        DataSelectActivity.this.moduleItems.get(position);
      }
      return position;
    }

    @Override
    public long getItemId(final int position) {
      return position;
    }

    /**
     * Disabled tiles are not clickable, so onItemClick only sees enabled positions.
     */
    @Override
    public boolean isEnabled(final int position) {
      return !DataSelectActivity.this.disabledModules.contains(DataSelectActivity.this.moduleItems.get(position).key);
    }

    @Override
    public View getView(final int position, final View view, final ViewGroup viewGroup) {
      final AppListItem item = DataSelectActivity.this.moduleItems.get(position);
      final int count = item.count;
      final String name = item.name;
      GridItemHolder holder;
      View itemView;
      if (view == null) {
        itemView = DataSelectActivity.this.getLayoutInflater().inflate(R.layout.grid_item, null);
        holder = new GridItemHolder();
        holder.itemLayout = (RelativeLayout) itemView.findViewById(R.id.module_icon_layout);
        holder.iconView = (ImageView) itemView.findViewById(R.id.iv_data_icon);
        holder.countView = (TextView) itemView.findViewById(R.id.tv_data_select);
        holder.nameView = (TextView) itemView.findViewById(R.id.tv_data_name);
        holder.nextArrow = (ImageView) itemView.findViewById(R.id.iv_date_next);
        itemView.setTag(holder);
      } else {
        itemView = view;
        holder = (GridItemHolder) itemView.getTag();
      }
      holder.nameView.setText(name);
      if (DataSelectActivity.this.disabledModules.contains(item.key)) {
        holder.itemLayout.setEnabled(false);
        holder.nextArrow.setVisibility(View.GONE);
        // -7829368 is the value of android.graphics.Color.GRAY.
        holder.nameView.setTextColor(-7829368);
        holder.itemLayout.setBackgroundDrawable(DataSelectActivity.this.getResources().getDrawable(R.drawable.grid_item_selector));
        holder.iconView.setImageDrawable(DataSelectActivity.this.getResources().getDrawable((int) DataSelectActivity.this.disabledIcons.get(item.iconRes)));
        if (count < 1) {
          holder.countView.setTextColor(DataSelectActivity.this.getResources().getColor(R.color.blue_color_50));
          holder.countView.setText(DataSelectActivity.this.getString(R.string.data_null_msg));
          if (item.name.equals(DataSelectActivity.this.getString(R.string.more))) {
            holder.itemLayout.setVisibility(View.GONE);
            holder.nameView.setVisibility(View.GONE);
          }
        } else {
          holder.countView.setTextColor(DataSelectActivity.this.getResources().getColor(R.color.blue_color_50));
          holder.countView.setText(String.valueOf(count));
        }
      } else {
        holder.itemLayout.setEnabled(true);
        if (DataSelectActivity.this.itemSelector.isSelected(position)) {
          holder.iconView.setImageDrawable(DataSelectActivity.this.getResources().getDrawable(R.drawable.ic_date_choosed));
          holder.itemLayout.setBackgroundDrawable(DataSelectActivity.this.getResources().getDrawable(R.drawable.bt_date_selected));
          holder.countView.setTextColor(-1);
          holder.countView.setText(String.valueOf(count));
        } else {
          holder.itemLayout.setBackgroundDrawable(DataSelectActivity.this.getResources().getDrawable(R.drawable.grid_item_selector));
          holder.iconView.setImageDrawable(DataSelectActivity.this.getResources().getDrawable(item.iconRes));
          holder.countView.setTextColor(DataSelectActivity.this.getResources().getColor(R.color.blue_color));
          if (DataSelectActivity.this.moduleCounts.containsKey(item.key)) {
            holder.countView.setText(new StringBuilder().append(DataSelectActivity.this.moduleCounts.get(item.key)).toString());
          } else {
            holder.countView.setText("");
          }
        }
        // Only positions 3 and up open another screen, so only they show the arrow.
        if (position < 3) {
          holder.nextArrow.setVisibility(View.GONE);
        } else {
          holder.nextArrow.setVisibility(View.VISIBLE);
        }
      }
      return itemView;
    }
  }

  /**
   * Caches the child views of a tile so recycled views skip findViewById.
   */
  private class GridItemHolder {
    public TextView nameView;
    public ImageView nextArrow;
    public TextView countView;
    public ImageView iconView;
    public RelativeLayout itemLayout;
  }
}
