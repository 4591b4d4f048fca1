/*
 * Runs the sending side of a phone-to-phone transfer: it plays a searching animation, lists the
 * receiving devices that BackupManager finds, and starts a connection to the one the user taps.
 * BackupManager and CloneConfig report back by posting messages to mainHandler. Its dispatch
 * refreshes the device pages, reacts to connection and handshake results, tracks upgrade progress
 * and outcomes, and raises error dialogs. A one-thread scheduler ticks circleHandler every 600 ms
 * to stagger the ripple circles. Once a connection is reported, the activity opens
 * DataSelectActivity and finishes itself.
 */
package com.brarodor.android.clone.ui.activity.sender;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brarodor.android.clone.R;
import com.brarodor.android.clone.cloneprotocol.CloneProtDataDefine;
import com.brarodor.android.clone.logic.CloneConfig;
import com.brarodor.android.clone.network.NetworkChecker;
import com.brarodor.android.clone.ui.activity.BaseActivity;
import com.brarodor.android.clone.ui.logic.BackupManager;
import com.brarodor.android.clone.ui.util.Constant;
import com.brarodor.android.clone.ui.logic.BackupManager.DeviceInfo;
import com.brarodor.android.clone.ui.model.AppInfoManager;
import com.huawei.android.backup.base.widget.ActionBarHelper;
import com.brarodor.android.clone.util.Logger;
import com.huawei.android.selfupdate.util.b;
import com.huawei.cp3.widget.custom.dialog.HwDialogCustom;
import com.huawei.cp3.widget.custom.dialog.HwProgressDialogCustom;

import java.io.File;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class OldDeviceActivity extends BaseActivity
		implements View.OnClickListener {
	/**
	 * Static handle to the live instance, set in onCreate and cleared in onDestroy; the upgrade
	 * handlers build their toasts from it.
	 */
	private static Context activeContext = null;
	private TextView chooseDeviceText;
	private RelativeLayout hostsListLayout;
	private ImageView devicePortraitView;
	private RelativeLayout searchAnimLayout;
	private View searchingAnimView;
	ImageView searchCircle1View;
	ImageView searchCircle2View;
	ImageView searchCircle3View;
	private TextView searchTipsView;
	private ActionBarHelper titleBar;
	private View titleView;
	HwDialogCustom alertDialog;
	TextView connectWifiView;
	HwDialogCustom passwordDialog;
	TextView deviceNameView;
	private HwProgressDialogCustom progressDialog;
	EditText passwordEdit;
	/**
	 * Indexable copy of the latest device collection; the integer tags set in fillPage index into
	 * this list, and connectDevice reads it.
	 */
	ArrayList<BackupManager.DeviceInfo> devices;
	/**
	 * Last collection received with CHG_PHONE_MSG_UI_FIND_PEERS, kept so a repeated report with
	 * the same devices does not rebuild the pages.
	 */
	Collection<DeviceInfo> deviceCollection;
	boolean shouldAnimate;
	/**
	 * Makes sure the "already connected" dialog appears once per connection in onResume; it is
	 * cleared when the user leaves for the Wi-Fi settings screen.
	 */
	private boolean connectedShown;
	private LinearLayout pointGroup;
	List<String> shareOptions;
	private ImageView searchCircleView;
	/**
	 * Time of the last accepted device-button click, used by onClick to drop repeat taps within
	 * one second.
	 */
	long lastClickTime;
	private TextView displayPassView;
    CloneConfig cloneController = null;
    /**
     * Page shown in the device pager, updated on swipe and restored when showDevices rebuilds the
     * adapter.
     */
    int currentPage = 0;
    ArrayList<LinearLayout> pageLayouts;
    ArrayList<ImageView> pointViews;
    ViewPager viewPager;
    /**
     * Single worker thread that fires the ripple ticks; onDestroy shuts it down so no ticks reach
     * circleHandler afterwards.
     */
    private ScheduledThreadPoolExecutor scheduler = new ScheduledThreadPoolExecutor(1);
    /**
     * Bound to the main looper, so messages posted from BackupManager and CloneConfig threads are
     * handled on the UI thread where the views and dialogs can be touched.
     */
    Handler mainHandler = new Handler(Looper.getMainLooper()) {
        @SuppressWarnings("unchecked")
		@Override
        public void handleMessage(Message message) {
        	if (message.what == Constant.CHG_PHONE_MSG_UI_FIND_PEERS) {
        		Collection<DeviceInfo> deviceList;
        		if (message.obj != null) {
        			deviceList = (Collection<DeviceInfo>) message.obj;
        		} else {
        			deviceList = null;
        		}
        		// sameDevices returns true when the collections differ, so this branch runs only
        		// on a change; an unchanged report is ignored.
        		if (sameDevices(deviceCollection, deviceList)) {
        			// A null list after a non-null one means the peers are gone, so searching,
        			// progress and dialogs are torn down instead of showing an empty pager.
        			if (deviceList == null) {
        				resetState();
        			} else {
        				deviceCollection = deviceList;
        				showDevices(deviceCollection);
        			}
        		}
            } else if (message.what == Constant.CHG_PHONE_MSG_UI_DEVICES_VANISH) {
        		updateSearchingText(getResources().getString(R.string.searching_newphone));
        	} else if (message.what == Constant.CHG_PHONE_MSG_UI_CONNECTION) {
        		// Despite its name, this moves on to DataSelectActivity and closes this screen
        		// once a connection is reported.
        		releaseWakeLock();
        	} else if (message.what == Constant.CHG_PHONE_MSG_UI_RESTART_SEARCH) {
        		showDialog(getResources().getString(R.string.dialog_title),
    					getResources().getString(R.string.dest_disconnect_content));
        	} else if (message.what == Constant.CHG_PHONE_MSG_UI_SOCKET_FAIL) {
        		showDialog(getResources().getString(R.string.dialog_title),
    					getResources().getString(R.string.network_disconnect_tip));
        	} else if (message.what == Constant.CHG_PHONE_MSG_UI_RECONNECT) {
        	    handleReconnect(message);
        	} else if (message.what == Constant.CHG_MSG_UI_UPGRADE) {
	            handleUpgradeMessage(message);
        	} else if (message.what == Constant.CHG_MSG_UI_RETURN_CODE) {
        	    handleReturnCode(message);
        	} else if (message.what == Constant.CHG_MSG_UI_UPGRADE_ERROR) {
        		handleUpgradeError(message);
        	} else if (message.what == Constant.CHG_PHONE_MSG_UI_SHAKE_RESULT) {
        		handleShakeResult(message);
        	} else if (message.what == Constant.CHG_PHONE_MSG_UI_CONNECT_RESULT) {
        	    handleConnectResult(message);
        	}
        }
    };
    
    private static final String LOG_TAG = "OldDeviceActivity";

    @Override
    protected void onCreate(Bundle bundle) {
        // The layout is set before super.onCreate, so any findViewById call made while the base
        // class initialises already finds these views.
        setContentView(R.layout.olddevice_activity);
        super.onCreate(bundle);
        // Registering mainHandler routes BackupManager's discovery and connection callbacks into
        // the dispatch above.
        BackupManager.getInstance().registerHandler(mainHandler, this);
        BackupManager.getInstance().setWaiting(false);
        activeContext = this;
        cloneController = new CloneConfig(activeContext, mainHandler, true);
        // Publishes this app's version and package details so the handshake can compare them with
        // the peer's.
        AppInfoManager.getInstance().setAppInfo(fetchModuleInfo());
    }

    // Returns true when the two device collections differ.
    private boolean sameDevices(Collection<DeviceInfo> srcList, Collection<DeviceInfo> dstList) {
    	// Two nulls count as equal (false); one null against a non-null list counts as a change
    	// (true).
    	if (srcList == null) {
    		if (dstList != null) {
	    		return true;
    		} else {
    			return false;
    		}
    	} else if (dstList != null && srcList.size() == dstList.size()){
    		// With equal sizes, any element of srcList missing from dstList is a change; for
    		// example {A,B} against {A,C} returns true at B, while {A,B} against {B,A} returns
    		// false.
    		for (DeviceInfo d : srcList) {
    			if (!dstList.contains(d)) {
    				return true;
    			}
    		}
    		
    		return false;
    	} else {
    		return true;
    	}
	}
	
    @Override
	protected void initData() {
		super.initData();

		// Entries for the invite dialog's list; downloadAdapter reads this list for its count and
		// rows.
		shareOptions = new ArrayList<String>();
		shareOptions.add(getString(R.string.share_bluetooth));
		shareOptions.add(getString(R.string.share_other));

	}
    
    View.OnTouchListener iconTouchListener = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Only the press starts the ripple; returning false leaves the event to the view's own
			// handling.
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				ImageView iv = (ImageView) v;
				animateIcon(iv);
			}
			return false;
		}
	};

	final void releaseWakeLock() {
		
		dismissProgressDialog();
		Logger.i(LOG_TAG, "start DataSelectActivity");
		// Moves the user on to choosing data to send; finish() removes this screen from the back
		// stack.
		startActivity(new Intent().setClass(this, DataSelectActivity.class));
		finish();
	}
	
	View.OnTouchListener pressListener = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				v.setBackgroundColor(Color.LTGRAY);
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				v.setBackgroundColor(Color.TRANSPARENT);
			} else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
				v.setBackgroundColor(Color.TRANSPARENT);
			}

			return false;
		}
	};
	
	private void showProgress(String desc){
		showProgressDialog(desc, false);
	}

	
	public CloneProtDataDefine.PhoneCloneAppInfo fetchModuleInfo(){
		// Defaults stay in place if any package lookup throws, so the result is built even on
		// failure: empty version name, code 0 and length 0.
		String str = "";
		String str1 = "";
		int i = 0;// 版本号
		long length =0 ;
		try {
			PackageManager manager = getPackageManager();
			String packageName = getPackageName();
			str = manager.getPackageInfo(packageName, 0).versionName;
			i = manager.getPackageInfo(packageName, 0).versionCode;
			str1 = getPackageManager().getPackageInfo(packageName, 0).applicationInfo.sourceDir;

			// Scans the installed applications for this package to read the size in bytes of its
			// public source file; if the package is not found, length stays 0.
			List<ApplicationInfo> appInfo = manager.getInstalledApplications(PackageManager.GET_UNINSTALLED_PACKAGES);
			for(int index = 0 ; index< appInfo.size();index++){
				ApplicationInfo m = appInfo.get(index);
				if(m.packageName.equals(packageName)){
					File f =new File(m.publicSourceDir);
					length = f.length() ;
					break ;
				}
			}

		} catch (Exception e) {

		}
		// Receives the sourceDir path read above, or the empty default if that lookup failed, and
		// its result is stored as the info's version hash.
		String versionHash = b.a(str1);
		CloneProtDataDefine.PhoneCloneAppInfo pcappInfo = new CloneProtDataDefine.PhoneCloneAppInfo(str,i,length,versionHash);
		return pcappInfo;
	}

	@SuppressLint("NewApi")
	private void showDevices(Collection<DeviceInfo> items) {
		viewPager = (ViewPager) this.findViewById(R.id.viewpager);
		pointGroup = (LinearLayout) this.findViewById(R.id.group_point);
		// Pages are rebuilt on every call from freshly inflated containers, so views from an
		// earlier list are never reused.
		pageLayouts = new ArrayList<LinearLayout>();
		LayoutInflater li = getLayoutInflater();
		LinearLayout v1 = (LinearLayout) li.inflate(R.layout.viewpage_pages, null);
		LinearLayout v2 = (LinearLayout) li.inflate(R.layout.viewpage_pages, null);
		if (devices == null) {
			devices = new ArrayList<BackupManager.DeviceInfo>();
		} else {
			devices.clear();
		}

        pageLayouts.clear();
		// The list is hidden while it is rebuilt and shown again only if at least one device
		// exists.
		hostsListLayout.setVisibility(View.INVISIBLE);
		if (items != null && items.size() > 0) {
			for (DeviceInfo di: items) {
				devices.add(di);
			}
		}
		if (devices != null && devices.size() != 0) {
			// Up to three devices fill one page, with the dot row hidden. Four to six are split
			// into two pages, so five devices give page one indexes 0-2 and page two indexes 3-4.
			if(devices.size() <= 3){
				pageLayouts.add(fillPage(v1, 0, devices.size()));
				pointGroup.setVisibility(View.INVISIBLE);
			}else if(devices.size() > 3 && devices.size() <= 6){
				pageLayouts.add(fillPage(v1, 0, 3));
				pageLayouts.add(fillPage(v2, 3, devices.size()));
				pointGroup.setVisibility(View.VISIBLE);
			}
			if (pointViews == null) {
				pointViews = new ArrayList<ImageView>();
			} else {
				pointViews.clear();
			}
			pointGroup.removeAllViews();
			// Dot sizes are given in dp and scaled by density; at density 2.0 each dot is 12 px
			// square with an 8 px right margin and a 4 px bottom margin.
			float d = getResources().getDisplayMetrics().density;
			for (int i = 0; i < pageLayouts.size(); i++) {
				ImageView pointView = new ImageView(this);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int) (d * 6), (int) (d * 6));
				params.rightMargin = (int) (4 * d);
				params.bottomMargin = (int) (2 * d);
				pointView.setLayoutParams(params);
				// The first dot starts dark to match page 0; onPageSelected moves the dark dot as
				// the user swipes.
				if (i == 0) {
					pointView.setImageResource(R.drawable.ic_dot_dark);
				} else {
					pointView.setImageResource(R.drawable.ic_dot_light);
				}
				pointViews.add(pointView);
				pointGroup.addView(pointViews.get(i));
			}
			PageAdapter adapter = new PageAdapter(pageLayouts);
			viewPager.setAdapter(adapter);
			viewPager.setCurrentItem(currentPage);
			viewPager.setVisibility(View.VISIBLE);

			hostsListLayout.setVisibility(View.VISIBLE);

			// Fades the list in over one second when animation is enabled.
			if (shouldAnimate ) {
				ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(hostsListLayout, "alpha", new float[] { 0.0F, 1.0F }).setDuration(1000L);
				objectAnimator.start();
			}
            viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                @Override
                public void onPageSelected(int p) {
                    // update the page info
                    currentPage = p;
                    // Exactly one dot is dark at a time: the one at the selected page index.
                    for(int i = 0; i < pointViews.size(); i++){
                        if(p == i){
                            pointViews.get(p).setImageResource(R.drawable.ic_dot_dark);
                        }else{
                            pointViews.get(i).setImageResource(R.drawable.ic_dot_light);
                        }
                    }
                }

                @Override
                public void onPageScrolled(int arg0, float j, int arg2) {
                }

                @Override
                public void onPageScrollStateChanged(int arg0) {

                }
            });

		}
	}

	private LinearLayout fillPage(LinearLayout v, int start, int end) {
		View i;
		LayoutInflater li = getLayoutInflater();
		TextView nameView;
		ImageView portraitView;
		Button btn;
		// Builds one row for each device index from start up to end (exclusive); start 3 and end 5
		// add the rows for devices 3 and 4.
		for (int k = start; k < end; k++) {
			i = li.inflate(R.layout.items_hosts, null);
			nameView = (TextView)i.findViewById(R.id.tv_device_name);
			portraitView = (ImageView)i.findViewById(R.id.iv_phone_icon);
			btn = (Button)i.findViewById(R.id.btn_host_select);
			// Tags carry the index into devices, so onClick can look the device up without keeping
			// row views.
			btn.setTag(k);
			portraitView.setTag(k);
			nameView.setText(devices.get(k).name);
			portraitView.setImageResource(devices.get(k).iconRes);
			portraitView.setOnTouchListener(iconTouchListener);
			btn.setOnClickListener(this);
			v.addView(i);
		}

		return v;

	}
	
	private int dpToPx(Context context, float dp) {
		float density = context.getResources().getDisplayMetrics().density;
		return (int) (dp * density + 0.5f);

	}
	
	@Override
	protected void onDestroy() {
		Logger.d(LOG_TAG, "onDestroy");
		// shutdownNow stops the 600 ms ticks so circleHandler gets no more messages from this
		// screen.
		scheduler.shutdownNow();
		BackupManager.getInstance().release();
		if (cloneController != null) {
            cloneController.release();
			cloneController = null;
		}
		// Cleared so the static reference does not keep the destroyed activity alive.
		activeContext = null;
		if (devices != null) {
			devices.clear();
			devices = null;
		}
	    if (pageLayouts != null) {
            pageLayouts.clear();
            pageLayouts = null;
        }

		super.onDestroy();
	}
	
	/**
	 * Despite its name, this shows a non-cancelable dialog saying a connection already exists; OK
	 * moves on to DataSelectActivity and Cancel only closes the dialog.
	 */
	protected void acquireWakeLock() {
		
		final HwDialogCustom hwDialog = new HwDialogCustom(OldDeviceActivity.this, R.style.CustomDialogTheme);
		hwDialog.setTitle(getResources().getString(R.string.dialog_title));
		hwDialog.setMessage(getResources().getString(R.string.has_allready_connected));
		hwDialog.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				hwDialog.dismiss();
			}
		});
		
		hwDialog.setPositiveButton(getResources().getString(R.string.btn_ok), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				releaseWakeLock();
				hwDialog.dismiss();				
			}
		});
		
		hwDialog.setCancelable(false);
		showDialogSafely(hwDialog);
	}
	
	@Override
	protected void initListeners() {
		findViewById(R.id.code_part).setOnClickListener(this);
		connectWifiView.setOnClickListener(this);
		super.initListeners();
	}


	@Override
    protected void onResume() {
        super.onResume();
        // When a connection already exists on return, the prompt appears once; connectedShown
        // stops it repeating on every resume.
        if (BackupManager.getInstance().hasConnection() && ! connectedShown) {
            acquireWakeLock();
            connectedShown = true;
        }
		// Resumes BackupManager's work, paired with pause() in onPause.
		BackupManager.getInstance().resume();
    }

    @Override
    protected void onPause() {
        super.onPause();
   		BackupManager.getInstance().pause();
    }

	@Override
	protected void initMenu() {
		titleBar = new ActionBarHelper(titleView, this, false);
		titleBar.setTitle(getTitleText());
		titleBar.setTitleColor(R.color.title_text_color);
	}
    
	@Override
    protected void setTranslucentStatus() {
    }

	@Override
	protected String getTitleText() {
		return getResources().getString(R.string.sending_msg);
	}

	@Override
	protected void initContentView() {
		titleView = this.findViewById(R.id.rl_oldphone_title);
		connectWifiView = (TextView) findViewById(R.id.connect_wifi_byself);
		chooseDeviceText = (TextView)findViewById(R.id.tv_choose_device);
		// Starts in the searching state; the message handler changes this text as devices come and
		// go.
		chooseDeviceText.setText(getResources().getString(R.string.searching_newphone));
		hostsListLayout = (RelativeLayout) findViewById(R.id.hotslist);		
		connectWifiView.setVisibility(View.INVISIBLE);
		
		searchingAnimView = findViewById(R.id.seraching_animation);
		deviceNameView = (TextView)searchingAnimView.findViewById(R.id.device_name);
		devicePortraitView = (ImageView)searchingAnimView.findViewById(R.id.device_portrait);
		
		searchAnimLayout = (RelativeLayout)findViewById(R.id.rl_serach_anim);
		searchTipsView = (TextView)searchAnimLayout.findViewById(R.id.tv_serach_tips);
		searchTipsView.setText(getResources().getString(R.string.serach_friendy_tips,getString(R.string.new_phone)));
		searchCircleView = (ImageView) searchingAnimView.findViewById(R.id.iv_serach_circle);
		searchCircle1View = (ImageView) searchingAnimView.findViewById(R.id.iv_serach_circle1);
		searchCircle2View = (ImageView) searchingAnimView.findViewById(R.id.iv_serach_circle2);
		searchCircle3View = (ImageView) searchingAnimView.findViewById(R.id.iv_serach_circle3);
		// Starts at once and ticks every 600 ms from the worker thread; circleHandler turns each
		// tick into an animation on the UI thread.
		scheduler.scheduleAtFixedRate(new Runnable() {
			@Override
			public void run() {
				circleHandler.sendEmptyMessage(0);
			}
		}, 0, 600, TimeUnit.MILLISECONDS);
		
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Lifts the search animation by a seventh of the screen height; at 1920 px that is -274
		// px, since integer division truncates toward zero. The 1 ms duration makes the move look
		// instant.
		int heightPixels = dm.heightPixels;
		ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(searchAnimLayout, "translationY", new float[] { -heightPixels/7 })
									.setDuration(1L);
		objectAnimator.start();
	}
	
	/**
	 * Tick count; its remainder mod 3 picks which circle to animate.
	 */
	int counter = 0;

	// Starts the ripple animation on the search circles one after another.
	Handler circleHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Ticks 0, 1, 2, 3... animate circles 1, 2, 3, 1...; each animation runs 1800 ms,
			// which is three ticks, so all three ripples overlap, offset by 600 ms.
			switch (counter % 3) {
			case 0:
				animateIcon(searchCircle1View);
				break;
			case 1:
				animateIcon(searchCircle2View);
				break;
			default:
				animateIcon(searchCircle3View);
				break;
			}
			counter++;
		}
	};
	
	private void dismissDialogSafely(Dialog dialog) {
		// Does nothing for a null dialog or once the activity is finishing, and ignores exceptions
		// from dismiss, so teardown paths can call it at any time.
		if (dialog == null || isFinishing()) {
			return;
		}
		try {
			dialog.dismiss();
		} catch (Exception e) {
		}
	}

	private void showDialogSafely(Dialog dialog) {
		// Skips showing while the activity is finishing, and ignores exceptions from show, so a
		// late callback does not crash the screen.
		if (dialog == null || isFinishing()) {
			return;
		}
		
		try {
			dialog.show();
		} catch (Exception e) {
		}
	}
	private void showPasswordDialog(final DeviceInfo device) {
		// Any earlier password dialog is closed first, so at most one is held in passwordDialog.
		if (passwordDialog != null) {
			dismissDialogSafely(passwordDialog);
			passwordDialog = null;
		}
		passwordDialog = new HwDialogCustom(OldDeviceActivity.this, R.style.CustomDialogTheme);
		passwordDialog.setTitle(device.name);
		LayoutInflater passwordEditInflater = LayoutInflater.from(OldDeviceActivity.this);
		View dialogView = passwordEditInflater.inflate(R.layout.password_edit_view, null);
		LinearLayout mDisplayPassLayout = (LinearLayout) dialogView.findViewById(R.id.display_pass_layout);
		// Kept in fields so onClick can flip the eye icon and the text's masking when
		// display_pass_layout is tapped.
		displayPassView = (TextView) dialogView.findViewById(R.id.display_pass);
		mDisplayPassLayout.setOnClickListener(this);
		passwordDialog.setCustomContentView(dialogView);
		passwordEdit = (EditText) dialogView.findViewById(R.id.et_password);
		
		passwordDialog.setPositiveButton(getString(R.string.connect_wifi), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				String password = passwordEdit.getText().toString();
				// The typed code is stored even when empty; handleReconnect later sends whatever
				// was stored here.
				BackupManager.getInstance().setConnectCode(password);
				Logger.d(LOG_TAG, device.toString());
				// Only a non-empty password starts a connection; an empty one shows a toast and
				// leaves the dialog in place.
				if(password != null && !"".equals(password)){
					showProgressDialog(MessageFormat.format(getResources().getString(R.string.connecting_certaindevice),device.name), true);
					
					BackupManager.getInstance().connect(mainHandler, OldDeviceActivity.this, device, password);
				}else{
					Toast.makeText(OldDeviceActivity.this, getResources().getString(R.string.set_your_password), Toast.LENGTH_SHORT).show();
				}
			}
		});
		passwordDialog.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				passwordDialog.dismiss();
			}
		});
		passwordDialog.setCancelable(false);
		passwordDialog.setShowingOnClick(true);


		Window dialogWindow = passwordDialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();

		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// The dialog takes 90% of the screen width; on a 1080 px wide screen that is 972 px.
		int dialogWidth = (int) (dm.widthPixels * 0.9);
		lp.width = dialogWidth;
		lp.horizontalWeight = 0.85f;

		dialogWindow.setAttributes(lp);
		showDialogSafely(passwordDialog);

		// The Connect button is fetched after the dialog is shown and starts disabled and greyed;
		// the watcher below enables it once the field has any text.
		final Button connectBtn = passwordDialog.getButton(DialogInterface.BUTTON_POSITIVE);
		connectBtn.setEnabled(false);
		connectBtn.setClickable(false);
		connectBtn.setTextColor(getResources().getColor(R.color.black_45));
		passwordEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Called on every edit: an empty field greys and disables Connect, and any text
				// turns it white and enables it.
				if (passwordEdit.getText().toString() == null
						|| "".equals(passwordEdit.getText().toString())) {
					connectBtn.setTextColor(getResources().getColor(R.color.black_45));
					connectBtn.setEnabled(false);
					connectBtn.setClickable(false);
				} else {
					connectBtn.setTextColor(getResources().getColor(R.color.white));
					connectBtn.setEnabled(true);
					connectBtn.setClickable(true);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}
	
	private void handleShakeResult(Message m) {
		
		CloneProtDataDefine.ShakehandInfo shakeInfo = (CloneProtDataDefine.ShakehandInfo) m.obj;
		// A message without handshake info is only logged when logging is on, then ignored.
		if (shakeInfo == null) {
			if (Logger.isLoggable()) {
				Logger.d(LOG_TAG, "procMsgShakeSuc null info");
			}
			return;
		}

    	// Each known upgrade result string maps to one action; any other value is ignored. Except
    	// on "success", the progress dialog is closed first so CloneConfig's prompt is not hidden
    	// behind it.
    	if (shakeInfo.UpgradeResut.equals("success")) {
			BackupManager.getInstance().setUpgradeSuccess(true);
    	} else if (shakeInfo.UpgradeResut.equals("noticehigher")) {
			dismissProgressDialog();
			cloneController.notifyUpgrade(true);
    	} else if (shakeInfo.UpgradeResut.equals("noticelower")) {
			dismissProgressDialog();
			cloneController.notifyDowngrade();
    	} else if (shakeInfo.UpgradeResut.equals("zeroupgradehigher")) {
			dismissProgressDialog();
			cloneController.notifyUpgrade(false);
    	} else if (shakeInfo.UpgradeResut.equals("zeroupgradelower")) {
			dismissProgressDialog();
			cloneController.showAlert(0, R.string.alert_old_phone_low, false);
    	}
	}
	
	private void handleConnectResult(Message msg) {
		// The progress dialog is closed for every result before the result code is checked.
		dismissProgressDialog();
		// For code 2121, the side with the higher protocol version decides the prompt: when
		// selfProtVer is greater, notifyUpgrade(true) is called, otherwise notifyDowngrade. Code
		// 2125 does nothing more, and every other code shows the connect-failure toast.
		if (msg.arg1 == 2121) {
		    CloneProtDataDefine.ShakehandInfo shakeInfo = (CloneProtDataDefine.ShakehandInfo) msg.obj;
		    if (shakeInfo != null) {
	            if (shakeInfo.selfProtVer > shakeInfo.anotherProtVer) {
	                cloneController.notifyUpgrade(true);
	            } else {
	                cloneController.notifyDowngrade();
	            }
		    }
        } else if (msg.arg1 != 2125) {
            Toast.makeText(this, R.string.connectwifi_fail_tip, Toast.LENGTH_SHORT).show();
        }
	}
	
	final void resetState() {
		if (alertDialog != null) {
			dismissDialogSafely(alertDialog);
			alertDialog = null;
		}
		dismissProgressDialog();
		// Stops CloneConfig's timer, progress, search and animation together, leaving the screen
		// idle.
		cloneController.cancelTimer();
		cloneController.hideProgress();
		cloneController.stopSearch();
		cloneController.stopAnimation();
        // The network warning is shown only if the network is down and no upgrade has completed.
        if(!BackupManager.getInstance().isNetworkAvailable() && ! CloneConfig.upgradeFinished){
            showDialog(getResources().getString(R.string.dialog_title),
                    getResources().getString(R.string.network_disconnect_tip));
        }
	}
	
	final void handleReconnect(Message msg) {
		dismissProgressDialog();
		// Resends request 2122 with the code stored earlier by the password dialog, or whatever
		// BackupManager holds.
		cloneController.sendRequest(2122, BackupManager.getInstance().getConnectCode());
	}
	
    final void handleUpgradeMessage(Message msg) {
    	// msg.obj must be a non-null String: one of the three outcome keywords, or a progress
    	// value starting with a number before '%'.
    	String content = (String) msg.obj;
        // The success, fail and usercancel outcomes each set upgradeFinished, finish the upgrade
        // in BackupManager and restart the connection.
        if (content.equals("success")) {
            cloneController.cancelTimer();
            cloneController.stopAnimation();
            cloneController.showUpgradeSuccess();

            CloneConfig.upgradeFinished = true;
            BackupManager.getInstance().finishUpgrade();
            cloneController.restartConnection();
            
        } else if (content.equals("fail")) {
            Toast.makeText(activeContext, activeContext.getResources().getString(R.string.upgrade_fail), Toast.LENGTH_LONG).show();
            
            cloneController.cancelTimer();
            cloneController.stopAnimation();
            CloneConfig.upgradeFinished = true;
            BackupManager.getInstance().finishUpgrade();
            cloneController.restartConnection();

            showInviteDialog();
            
        } else if (content.equals("usercancel")){
            Toast.makeText(activeContext, activeContext.getResources().getString(R.string.upgrade_user_cancel), Toast.LENGTH_LONG).show();
           
            cloneController.cancelTimer();
            cloneController.stopAnimation();
            cloneController.showCancelled();

            cloneController.dismissDialog();
            CloneConfig.upgradeFinished = true;
            BackupManager.getInstance().finishUpgrade();
            cloneController.restartConnection();
        } else {
            // Progress text such as "45%" is appended to the notice, and split("%")[0] gives "45",
            // which is parsed to 45 for the bar; text with no leading number makes parseInt throw.
            StringBuffer buffer = new StringBuffer(activeContext.getString(R.string.upgrade_notice))
                                        .append(" ")
                                        .append(content);
            cloneController
                .updateUpgradeProgress(buffer.toString(), 
                                Integer.parseInt(content.split("%")[0]));
        }
    }
    
    final void handleReturnCode(Message msg) {
    	cloneController.cancelTimer();
    	cloneController.hideProgress();
        // All three branches log the same line, so every return code leads to the same
        // finish-and-restart steps below.
        if (msg.arg1 == 1) {
            Logger.d("OldDeviceActivity", "returnCode:" + msg.arg1);
        } else if (msg.arg1 == 2) {
            Logger.d("OldDeviceActivity", "returnCode:" + msg.arg1);
        } else {
            Logger.d("OldDeviceActivity", "returnCode:" + msg.arg1);
        }

        CloneConfig.upgradeFinished = true;
        BackupManager.getInstance().finishUpgrade();
        cloneController.restartConnection();
    }
    
    final void handleUpgradeError(Message msg) {
    	// An empty payload only stops the timer and progress; the upgrade is not marked finished
    	// and the connection is not restarted.
    	if (((String)msg.obj).equals("")) {
            cloneController.cancelTimer();
            cloneController.hideProgress();
        } else {
            // msg.obj must be a decimal integer string here; parseInt throws otherwise.
            int code = Integer.parseInt((String) msg.obj);

            // Only CANCEL_CODE and FAIL_CODE show a toast and mark the upgrade finished. Every
            // code still reaches the cleanup and restartConnection below.
            if (code == CloneConfig.CANCEL_CODE) {
                Toast.makeText(activeContext, activeContext.getResources().getString(R.string.upgrade_user_cancel), Toast.LENGTH_LONG).show();
                CloneConfig.upgradeFinished = true;
                BackupManager.getInstance().finishUpgrade();
                
            } else if (code == CloneConfig.FAIL_CODE) {
                Toast.makeText(activeContext, activeContext.getResources().getString(R.string.upgrade_fail), Toast.LENGTH_LONG).show();
                CloneConfig.upgradeFinished = true;
                BackupManager.getInstance().finishUpgrade();
                showInviteDialog();
            }
            cloneController.cancelTimer();
            cloneController.hideProgress();
            cloneController.dismissDialog();
            cloneController.restartConnection();
        }
    }

	final void showAlertDialog(String title, String content) {
		alertDialog = new HwDialogCustom(OldDeviceActivity.this, R.style.CustomDialogTheme);
		alertDialog.setTitle(title);
		alertDialog.setMessage(content);
		alertDialog.setPositiveButton(getResources().getString(R.string.know), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dismissDialogSafely(alertDialog);
				alertDialog = null;
			}
		});
		alertDialog.setCancelable(false);
		showDialogSafely(alertDialog);
	}

	private void showProgressDialog(String message, boolean isCancelable) {
		// Each call dismisses the previous dialog before creating a new one.
		dismissProgressDialog();
		progressDialog = new HwProgressDialogCustom(OldDeviceActivity.this, R.style.CustomDialogTheme);
		progressDialog.setMessage(message);
		progressDialog.setCancelable(isCancelable);
		progressDialog.setCanceledOnTouchOutside(false);
		showDialogSafely(progressDialog);
	}


	final void dismissProgressDialog() {
		// Nulling the field after dismissing means a later call on the same path does nothing.
		if (progressDialog != null) {
			dismissDialogSafely(progressDialog);
			progressDialog = null;
		}
	}

	protected void showDialog(String title, String content) {
		final HwDialogCustom configDialog = new HwDialogCustom(OldDeviceActivity.this, R.style.CustomDialogTheme);
		configDialog.setTitle(title);
		configDialog.setMessage(content);
		configDialog.setPositiveButton(getResources().getString(R.string.btn_ok),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						configDialog.dismiss();
					}
				});
		// The dialog is non-cancelable, so Back would not close it by default; this listener
		// closes it on Back and consumes the key.
		configDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					configDialog.dismiss();
					return true;
				} else
					return false;
			}
		});
		configDialog.setCancelable(false);
		showDialogSafely(configDialog);
	}
	
	protected void showInfoDialog(String title, String content) {
		final HwDialogCustom configDialog = new HwDialogCustom(
				OldDeviceActivity.this, R.style.CustomDialogTheme);
		configDialog.setTitle(title);
		configDialog.setMessage(content);
		configDialog.setPositiveButton(
				getResources().getString(R.string.btn_ok),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						OldDeviceActivity.this.finish();
					}
				});
		configDialog.setCancelable(false);
		showDialogSafely(configDialog);
	}
    
    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back never closes the screen directly: open dialogs are cleared and a confirmation
		// appears, and returning true consumes the key.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
		    if (alertDialog != null && alertDialog.isShowing()) {
		    	dismissDialogSafely(alertDialog);
		        alertDialog = null;
		    }
		    // Closed directly rather than through dismissDialogSafely, so it is closed even while
		    // the activity is finishing.
		    if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }
			alertDialog = new HwDialogCustom(OldDeviceActivity.this, R.style.CustomDialogTheme);
			alertDialog.setTitle(getResources().getString(R.string.dialog_title));
			alertDialog.setMessage(getResources().getString(R.string.alert_cancle_content));
			alertDialog.setPositiveButton(getResources().getString(R.string.btn_ok), new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
						    // Confirming stops CloneConfig's timer and progress before finishing,
						    // so none of it outlives the screen.
						    dismissDialogSafely(alertDialog);
							cloneController.cancelTimer();
							cloneController.hideProgress();

							OldDeviceActivity.this.finish();
						}
					});
			alertDialog.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
						    dismissDialogSafely(alertDialog);
						}
					});
			alertDialog.setCancelable(false);
			showDialogSafely(alertDialog);
			return true;
		}
		
		return super.onKeyDown(keyCode, event);
	}
	
	private void animateIcon(ImageView iconView) {
		AnimatorSet set = new AnimatorSet();
		// The icon grows from 1x to 2.5x while its alpha rises to 0.4, drops to 0.2 and ends at 0,
		// giving an 1800 ms ripple that fades in and out.
		ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(iconView, "scaleX", new float[] { 1.0F, 2.5F });
		ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(iconView, "scaleY", new float[] { 1.0F, 2.5F });
		ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(iconView, "alpha", new float[] { 0.0F, 0.4F, 0.2F, 0.0F });
		set.playTogether(new Animator[] { scaleXAnimator, scaleYAnimator, alphaAnimator });
		set.setDuration(1800L);
		set.start();
    }
    
    private void updateSearchingText(String text) {
    	// The view may not be set yet if a message arrives before initContentView runs, so a null
    	// view is skipped.
    	if (chooseDeviceText != null) {
    		chooseDeviceText.setText(text);
    	}
    }
    
    @Override
    public void onClick(View v) {
        switch(v.getId()) {
            case R.id.btn_host_select:
			    // The tag is the device index set in fillPage.
			    int which = (Integer)v.getTag();
			    long currentClickTime = System.currentTimeMillis();
			    // Clicks less than a second after the last accepted one are dropped; with an
			    // accepted click at 5000 ms, one at 5600 ms is ignored and one at 6100 ms goes
			    // through.
			    if ((currentClickTime - lastClickTime) > 1000) {
			    	connectDevice(which);
			        lastClickTime = currentClickTime;
			    }
			    break;
			case R.id.iv_phone_icon:
				int selected = (Integer)v.getTag();
				connectDevice(selected);
				break;
			case R.id.code_part:
				showInviteDialog();
				break;
			case R.id.connect_wifi_byself:
				// Marks BackupManager as waiting and clears connectedShown, so returning from
				// Wi-Fi settings with a live connection shows the prompt again.
				BackupManager.getInstance().setWaiting(true);
				connectedShown = false;
				startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));        			
				break;
			case R.id.display_pass_layout:
	            if (passwordVisible) {
	                passwordVisible = false;
	            } else {
	            	passwordVisible = true;
	            }
	            // Icon and masking are updated from the same flag so they stay in step.
	            setEyeIcon(displayPassView, passwordVisible);
	            setPasswordVisible(passwordEdit, passwordVisible);
	            break;
			default:
				break;
        }
    }
    
    private void connectDevice(int index) {
        // Each new selection clears the finished flag, so the upgrade handlers treat the next
        // handshake as a fresh upgrade.
        CloneConfig.upgradeFinished = false;
    	// An index beyond the current list does nothing, which covers a tap on a row that a
    	// refresh has removed.
    	if (devices != null && devices.size() > index) {
    		BackupManager.getInstance().selectDevice(devices.get(index));
    		Logger.d(LOG_TAG, "choosed:" + devices.get(index).name);
    		// Names containing "iphone" in any letter case that NetworkChecker does not support
    		// need a password first; every other device connects straight away without one.
    		if ((devices.get(index).name).toLowerCase().contains("iphone")
    				&& !NetworkChecker.getInstance().isSupported(devices.get(index).name)) {
    			showPasswordDialog(devices.get(index));
    		} else {
    			showProgressDialog(
    					MessageFormat.format(getResources().getString(R.string.connecting_certaindevice),devices.get(index).name),
    					true);
    			// Connection results come back to mainHandler as CHG_PHONE_MSG_UI_CONNECT_RESULT
    			// or CHG_PHONE_MSG_UI_CONNECTION.
    			BackupManager.getInstance().connect(mainHandler, this, devices.get(index), null);
    		}
    	}
    }
    
    /**
     * Toggled by the eye control in the password dialog; starts false, and each new password
     * dialog keeps the current value.
     */
    private boolean passwordVisible = false;	
	private void setPasswordVisible(EditText text, boolean isVisible) {
        if (isVisible) {
        	text.setTransformationMethod(PasswordTransformationMethod
                            .getInstance());
        } else {
        	text.setTransformationMethod(HideReturnsTransformationMethod
                            .getInstance());
        }
        // Changing the transformation method moves the cursor, so it is put back at the end of the
        // text.
        text.setSelection(text.length());
	}
	
	private void setEyeIcon(TextView textView, boolean isVisible) {
        if (isVisible) {
        	textView.setBackgroundResource(R.drawable.icon_eye);
        } else {
        	textView.setBackgroundResource(R.drawable.icon_eye_on);
        }
	}
	
	private HwDialogCustom inviteDialog = null;
	private List<Integer> pendingIds = null;
	private List<String> pendingNames = null;
	
	final void dismissInviteDialog() {
        if (inviteDialog != null) {
            inviteDialog.dismiss();
            inviteDialog = null;
        }

    }
	
    private void showInviteDialog() {
        // A new dialog is built on every call and replaces the one held in inviteDialog.
        inviteDialog = new HwDialogCustom(OldDeviceActivity.this, R.style.CustomDialogTheme);

        inviteDialog.setTitle(getResources().getString(R.string.invite_install));
        LayoutInflater passwordEditInflater = LayoutInflater.from(OldDeviceActivity.this);
        View dialogView = passwordEditInflater.inflate(R.layout.dialog_free_download, null);
        ListView listview = (ListView) dialogView.findViewById(R.id.listview);
        listview.setAdapter(downloadAdapter);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Picking any entry only closes the dialog; the position is not used.
                dismissInviteDialog();
            }
        });
        inviteDialog.setCustomContentView(dialogView);

        // A null listener leaves closing on OK to the dialog's own default handling.
        inviteDialog.setPositiveButton(getResources().getString(R.string.know), null);
        inviteDialog.setCancelable(false);
        
        // Non-cancelable, so Back is handled here: it closes the dialog through
        // dismissInviteDialog and consumes the key.
        inviteDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    dismissInviteDialog();
                    return true;
                }
                return false;
            }
        });
        inviteDialog.show();
    }
	
	BaseAdapter downloadAdapter = new BaseAdapter() {

        @Override
        public int getCount() {
            return shareOptions.size();
        }

        @Override
        public Object getItem(int position) {
            return shareOptions.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        class ViewHolder {
            
            public TextView tvNameHolder;
            
        }
        
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Rows are inflated once and then recycled; the ViewHolder in the tag saves a
            // findViewById on each rebind.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.dialog_free_download_item,
                        null);
                holder = new ViewHolder();

                holder.tvNameHolder = (TextView) convertView
                        .findViewById(R.id.tvNames);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            String content = shareOptions.get(position);
            holder.tvNameHolder.setText(content);

            return convertView;
        }
    };
	
	private class PageAdapter extends PagerAdapter{
		private ArrayList<LinearLayout> layouts;
		
		/**
		 * Keeps the list that showDevices passes in; showDevices builds a new list and a new
		 * adapter on each refresh.
		 */
		public PageAdapter(ArrayList<LinearLayout> lay){
			layouts = lay;
		}

		@Override
		public int getCount() {
			return layouts.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// instantiateItem returns the page view itself as the key, so a plain identity check
			// matches view to key.
			return arg0 == arg1;
		}
		
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Pages are only detached from the container, so a page swiped back into view can be
			// attached again.
			container.removeView(layouts.get(position));
		}
	    
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			container.addView(layouts.get(position));
			return layouts.get(position);
		}
	}
}
