/*
 * A progress-style download button that mirrors one package's download state and turns clicks into
 * start, pause, resume, open or cancel requests. Construction reads styled attributes into
 * buttonType, idleText and customTextSize, then builds the style objects and lays out the inner
 * text view and progress bar. Status reaches the button in two ways: refreshStatus pulls it from
 * AppStatusManager, and onStatusChange receives it while the button is registered as a listener.
 * Both store status and progress and then call refreshViewOnMainThread. Listener registration
 * follows window attach and detach. While status is 2, a cancel image is added to the first child
 * FrameLayout, and onMeasure makes room for it.
 */
package com.huawei.appgallery.agd.widget;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Looper;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.huawei.appgallery.agd.api.ButtonType;
import com.huawei.appgallery.agd.api.IdleText;
import com.huawei.android.backup.service.logic.DownloadIpcSender;
import com.huawei.appgallery.agd.internal.support.log.AgdLog;
import com.huawei.appmarket.service.externalservice.distribution.bireport.request.BiReportRequest;
import com.huawei.appmarket.service.externalservice.distribution.download.request.StartDownloadV2IPCRequest;
import com.huawei.uikit.hwtextview.widget.HwTextView;
import com.huawei.uikit.phone.hwprogressbutton.widget.HwProgressButton;

import app.agd.util.AgdDownloadUtils;
import app.agd.util.AgdStyleIds;
import app.agd.util.ColorIds;
import app.agd.util.ContextHolder;
import app.resources.Dimens;
import app.resources.DrawableIds;
import app.resources.ResourceIds;
import app.resources.StringResources;
import app.agd.util.TintUtils;
import app.agd.util.WidgetCheckUtil;
import app.agd.util.WidgetInfo;

import app.download.ButtonStyle;
import app.download.DownloadButtonFactory;

import app.status.AppDownloadStatus;
import app.status.AppStatusManager;
import app.status.StatusListener;

import display.FontScaleUtils;

import androidx.core.content.ContextCompat;
import com.brarodor.android.clone.R;

public class AgdDownloadButton extends HwProgressButton implements View.OnClickListener, StatusListener {

    /**
     * The identity hash in the tag lets log lines from several buttons on one screen be told
     * apart.
     */
    public final String tag = "AgdDownloadButton@" + Integer.toHexString(hashCode());

    /**
     * Set through setStartDownloadV2IPCRequest; onClick and reportBi do nothing while this is
     * null.
     */
    public StartDownloadV2IPCRequest request;
    public String pkgName;
    public String mediaPkg;
    /**
     * Status codes come from AppDownloadStatus: 2 counts as downloading (a click pauses) and 1 is
     * resumed on click. A progress of -1 means there is no usable progress value.
     */
    public int status = 0;
    public int progress = -1;

    /**
     * 1 is the default type; 2 selects the percentage type, where the text view rather than the
     * whole button is styled and clickable.
     */
    @ButtonType
    public int buttonType = 1;

    /**
     * Field initializers run before the constructor body, so these are built for the default type
     * 1; initStyle rebuilds them once the declared type has been read.
     */
    public WidgetInfo buttonStyle = DownloadButtonFactory.createButtonView(getContext(), buttonType);
    public ButtonStyle buttonDimens = DownloadButtonFactory.createStyle(getContext(), buttonType);

    @IdleText
    public int idleText = 1;

    /**
     * A value of 0 means "not set", and refreshView then falls back to the text size from
     * buttonDimens.
     */
    public int customTextSize = 0;
    /**
     * Tracks window attachment, so refreshStatus registers a listener only while the view is on
     * screen.
     */
    public boolean attached = false;

    /**
     * Raised each time n is called and consumed by onRestoreInstanceState, which then redraws
     * once.
     */
    public boolean pendingRefresh;
    /**
     * Created lazily by initCancelView the first time a refresh sees status 2; it stays null until
     * then.
     */
    public ImageView closeButton;

    public AgdDownloadButton(Context context) {
        this(context, null);
    }

    public AgdDownloadButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Attributes are read before initStyle so that the style objects and layout match the declared
     * button type rather than the default.
     */
    public AgdDownloadButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs);
        initStyle();
        ContextHolder.init(context);
    }

    /**
     * Hands the style's background to the superclass in place of its own drawable. It falls back
     * to the superclass result while buttonStyle is null. It also flags that a redraw is owed
     * after state restore.
     */
    @Override
    public Drawable n(int radius) {
        pendingRefresh = true;
        if (buttonStyle != null) {
            return buttonStyle.getBackground().getDrawable();
        }
        return super.n(radius);
    }

    /**
     * Reads type, idle text and custom text size, using the theme's agdDownloadButtonStyle with
     * the Normal style as the fallback. The defaults are 1, 1 and 0. A failure is only logged:
     * fields assigned before the failure keep their new values and the rest keep their old ones.
     * The TypedArray is always recycled in finally.
     */
    public final void initAttributes(Context context, AttributeSet attributeSet) {
        if (context == null) {
            return;
        }
        Resources.Theme theme = context.getTheme();
        if (theme == null) {
            return;
        }

        TypedArray a = null;
        try {
            a = theme.obtainStyledAttributes(
                    attributeSet, R.styleable.AgdDownloadButton, R.attr.agdDownloadButtonStyle,
                    AgdStyleIds.AGD_Widget_AgdDownloadButton_Normal);
            int type = a.getInt(R.styleable.AgdDownloadButton_agdDownloadButtonType, 1);
            this.buttonType = type;
            this.idleText = a.getInt(R.styleable.AgdDownloadButton_agdDownloadButtonIdleText, 1);
            this.customTextSize = a.getDimensionPixelSize(R.styleable.AgdDownloadButton_agdDownloadButtonTextSize, 0);
        } catch (Throwable e) {
            AgdLog.LOG.e(tag, "initAttribute error: " + e.getMessage());
        } finally {
            if (a != null) {
                a.recycle();
            }
        }
    }

    /**
     * Used by the constructor and by setType. It rebuilds both style objects for the current type
     * and then re-applies the whole layout.
     */
    public final void initStyle() {
        AgdLog.LOG.d(tag, "init type: " + this.buttonType);
        this.buttonStyle = DownloadButtonFactory.createButtonView(getContext(), this.buttonType);
        this.buttonDimens = DownloadButtonFactory.createStyle(getContext(), this.buttonType);
        initLayout();
    }

    /**
     * Returns before any change if the context, the percentage text view or the progress bar is
     * missing. Otherwise it applies, in order, the centering, minimum height, backgrounds, corner
     * radius, margins, bar visibility, padding and click targets.
     */
    public final void initLayout() {
        HwTextView textView = getPercentage();
        ProgressBar progressBar = getProgressBar();
        if (getContext() == null || textView == null || progressBar == null) {
            return;
        }
        // The visible state is carried by the text and by the content description set in
        // refreshView, so the bar itself is kept out of accessibility.
        progressBar.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        resetUpdate();
        adjustPercentageLayout();
        textView.setMinHeight(buttonDimens.getSize());
        updateBackground();
        setCornerRadius(buttonDimens.getRadius());
        setPercentageMargin(textView);
        // In the percentage type the styled text view acts as the button, so the bar is hidden
        // entirely.
        progressBar.setVisibility(isPercentageType() ? GONE : VISIBLE);
        setPercentagePadding(textView);
        updateClickListeners(textView);
        // The close button exists only after a downloading refresh; when the type changes later,
        // its margins, focus links and icon must follow the new type.
        if (closeButton != null) {
            updateCancelButton();
        }
    }

    /**
     * Only margin-capable params are changed; any other params leave the text view as it is.
     */
    public final void setPercentageMargin(HwTextView textView) {
        ViewGroup.LayoutParams layoutParams = textView.getLayoutParams();
        if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams marginParams = (ViewGroup.MarginLayoutParams) layoutParams;
            marginParams.setMarginStart(buttonDimens.getMargin());
            marginParams.setMarginEnd(buttonDimens.getMargin());
            textView.setLayoutParams(marginParams);
        }
    }

    /**
     * Horizontal padding applies only to the percentage type. Vertical padding applies only on API
     * 29 and above with a font scale of at least 1.75. For example, a scale of 2.0 compares as 1,
     * so the style padding is used, while a scale of 1.5 leaves it at 0.
     */
    public final void setPercentagePadding(HwTextView textView) {
        int paddingHorizontal = 0;
        int paddingVertical = 0;
        if (isPercentageType()) {
            paddingHorizontal = getResources().getDimensionPixelOffset(Dimens.agd_downloadbutton_text_padding);
        }
        if (Build.VERSION.SDK_INT >= 29 && Float.compare(FontScaleUtils.getFontScale(getContext()), 1.75f) >= 0) {
            paddingVertical = buttonDimens.getPadding();
        }
        textView.setPadding(paddingHorizontal, paddingVertical, paddingHorizontal, paddingVertical);
    }

    /**
     * Exactly one view is the focus and click target. super.setOnClickListener(null) is needed
     * because the overridden setOnClickListener ignores null. setClickable(false) is needed
     * because clearing a listener does not undo the clickable flag that setting one turned on.
     */
    public final void updateClickListeners(HwTextView textView) {
        if (isPercentageType()) {
            setFocusable(false);
            textView.setFocusable(true);
            textView.setOnClickListener(new ClickThrottleListener(this));
            super.setOnClickListener(null);
        } else {
            textView.setFocusable(false);
            setFocusable(true);
            setOnClickListener(new ClickThrottleListener(this));
            textView.setOnClickListener(null);
            textView.setClickable(false);
        }
    }

    /**
     * In the percentage type, the button and bar become transparent and the style background moves
     * onto the text view. Otherwise the text background is cleared and the style drawables go to
     * the button and bar, with null drawables skipped.
     */
    private void updateBackground() {
        TextView textView = getPercentage();
        if (textView == null) {
            return;
        }
        Drawable textBackground = null;
        if (isPercentageType()) {
            setProgressButtonBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            setProgressBarBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            textBackground = buttonStyle.getBackground().getDrawable();
        } else {
            Drawable buttonBackground = buttonStyle.getBackground().getDrawable();
            if (buttonBackground != null) {
                setProgressButtonBackgroundDrawable(buttonBackground);
            }
            Drawable progressStyle = buttonStyle.getProgressBarStyle().getDrawable();
            if (progressStyle != null) {
                setProgressBarBackgroundDrawable(progressStyle);
                // Stores the drawable the progress button now reports back into the style object.
                buttonStyle.getProgressBarStyle().setDrawable(getProgressBarBackgroundDrawable());
            }
        }
        textView.setBackground(textBackground);
    }

    public final boolean isPercentageType() {
        return 2 == buttonType;
    }

    /**
     * refreshView touches views, so a call from any other thread is posted to this view's message
     * queue.
     */
    public final void refreshViewOnMainThread() {
        if (Looper.getMainLooper() == Looper.myLooper()) {
            refreshView();
        } else {
            post(() -> refreshView());
        }
    }

    /**
     * Progress is shown only for status 1 or 2 with a real value; any other status resets the bar.
     */
    public final boolean isProgressValid() {
        return (status == 2 || status == 1) && progress != -1;
    }

    /**
     * Redraws everything from status, progress and the style for that status. A status with
     * invalid progress resets the bar to -1. A progress from 0 to 100 is applied as is. Anything
     * else, for example 150 with status 2, is shown as 0.
     */
    public final void refreshView() {
        if (buttonStyle == null) {
            buttonStyle = DownloadButtonFactory.createButtonView(getContext(), buttonType);
        }

        AgdLog.LOG.d(tag, "refreshView, status: " + status + ", percent:" + progress);

        WidgetInfo.Style styleInfo = this.buttonStyle.getStyle(status);
        if (!isProgressValid()) {
            resetUpdate();
            setProgress(-1);
        } else if (progress >= 0 && progress <= 100) {
            incrementProgressBy(0);
            setProgress(progress);
        } else {
            setProgress(0);
        }

        // The same prompt is used as the content description, so screen readers announce the
        // current action or progress.
        CharSequence promptText = DownloadButtonFactory.getPromptText(getContext(), status, progress, idleText);
        setText(promptText);
        setContentDescription(promptText);

        // This runs before setEnabled below because setEnabled also dims the close button this may
        // have just created.
        updateCancelView();

        int textSize = this.customTextSize > 0 ? this.customTextSize : this.buttonDimens.getTextSize();
        setButtonTextSize(textSize);
        setButtonDrawable(styleInfo.getDrawable());
        setButtonTextColor(styleInfo.getTextColor());
        setEnabled(styleInfo.isEnabled());
    }

    private void setText(CharSequence text) {
        if (getPercentage() != null) {
            getPercentage().setText(text);
        }
    }

    /**
     * A color of 0 means the style gives none, so the current color is kept; an unchanged color is
     * not set again.
     */
    private void setButtonTextColor(int textColor) {
        if (textColor == 0) {
            return;
        }
        if (getPercentage() != null && getPercentage().getCurrentTextColor() != textColor) {
            getPercentage().setTextColor(textColor);
        }
    }

    /**
     * A size of 0 means none is configured, so the current text size is kept.
     */
    private void setButtonTextSize(int textSize) {
        if (textSize == 0) {
            return;
        }
        if (getPercentage() != null) {
            getPercentage().i(TypedValue.COMPLEX_UNIT_PX, textSize);
        }
    }

    /**
     * A null drawable keeps the current look. The percentage type paints the text view's
     * background; the other types replace the bar's progress drawable.
     */
    private void setButtonDrawable(Drawable drawable) {
        if (drawable == null) {
            return;
        }
        if (isPercentageType() && getPercentage() != null) {
            getPercentage().setBackground(drawable);
        } else if (getProgressBar() != null) {
            getProgressBar().setProgressDrawable(drawable);
        }
    }

    /**
     * With no package, it only redraws from the fields as they stand. Otherwise it re-registers
     * while attached, takes the cached status, redraws on the main thread and sends a report.
     */
    public void refreshStatus() {
        if (TextUtils.isEmpty(pkgName)) {
            AgdLog.LOG.w(tag, "refreshStatus called, pkg is empty!!!");
            refreshView();
            return;
        }
        AgdLog.LOG.i(tag, "refreshStatus called, pkg = " + pkgName);
        if (attached) {
            AgdLog.LOG.i(tag, "refreshStatus| isAttached, need addListener");
            AppStatusManager.getInstance().addListener(getContext(), this, pkgName, mediaPkg);
        }
        AppDownloadStatus downloadStatus = AppStatusManager.getInstance().getDownloadStatus(pkgName);
        this.status = downloadStatus.status;
        this.progress = downloadStatus.progress;
        refreshViewOnMainThread();
        reportBi();
    }

    /**
     * Sends a report only when a request is set. It uses the button's package, the request's media
     * package and download parameters, and a fixed call type and request type.
     */
    public final void reportBi() {
        StartDownloadV2IPCRequest request = this.request;
        if (request == null) {
            return;
        }
        BiReportRequest biRequest = new BiReportRequest();
        biRequest.setmPackageName(pkgName);
        biRequest.setMediaPkg(request.getMediaPkg());
        biRequest.setmCallType("AGDSDK");
        biRequest.setmRequestType(8);
        biRequest.setDownloadParams(request.getDownloadParams());
        DownloadIpcSender.biReport(getContext(), biRequest);
    }

    /**
     * A non-null request replaces the package and media package and unregisters the listener for
     * the old package first. It does not register for the new package; that happens on the next
     * attach or on refreshStatus while attached. A null request only clears the request field.
     */
    public void setStartDownloadV2IPCRequest(StartDownloadV2IPCRequest request) {
        this.request = request;
        if (request != null) {
            if (!TextUtils.isEmpty(pkgName)) {
                AgdLog.LOG.i(tag, "pkgName has changed,"
                        + "oldPkgName: " + pkgName
                        + ", newPkgName: " + request.getPackageName());
                AppStatusManager.getInstance().removeListener(getContext(), this, pkgName, mediaPkg);
            }
            this.pkgName = request.getPackageName();
            this.mediaPkg = request.getMediaPkg();
        }
    }

    /**
     * Registers only when a package is already known; otherwise registration waits for
     * refreshStatus.
     */
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        attached = true;
        if (!TextUtils.isEmpty(pkgName)) {
            AgdLog.LOG.i(tag, "onAttachedToWindow|pkgName: " + pkgName);
            AppStatusManager.getInstance().addListener(getContext(), this, pkgName, mediaPkg);
        }
    }

    /**
     * Unregisters so a detached button stops receiving status events.
     */
    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        attached = false;
        if (!TextUtils.isEmpty(pkgName)) {
            AgdLog.LOG.i(tag, "onDetachedFromWindow|pkgName: " + pkgName);
            AppStatusManager.getInstance().removeListener(getContext(), this, pkgName, mediaPkg);
        }
    }

    /**
     * Events for other packages, or any event while pkgName is null, are ignored.
     */
    @Override
    public void onStatusChange(AppDownloadStatus ds) {
        if (pkgName != null && pkgName.equals(ds.packageName)) {
            AgdLog.LOG.i(tag, "button onStatusChang:" + ds);
            status = ds.status;
            progress = ds.progress;
            refreshViewOnMainThread();
        }
    }

    /**
     * Needs a request that has a package name. A click on the close button cancels the download.
     * For any other click, the button acts on the cached status rather than the displayed one, and
     * first redraws if the two differ. The mapping is: 0, 5, 6 and 8 start; 3 does nothing; 4 and
     * 9 open the app; 2 pauses; 1 resumes.
     */
    @Override
    public void onClick(View v) {
        if (v == null) {
            return;
        }
        StartDownloadV2IPCRequest request = this.request;
        if (request == null || TextUtils.isEmpty(request.getPackageName())) {
            AgdLog.LOG.e(tag, "request or pkg is null!!!");
            return;
        }
        if (v == closeButton) {
            AgdDownloadUtils.cancelDownload(getContext(), request.getPackageName(), request.getMediaPkg());
            return;
        }
        AppDownloadStatus appStatus = AppStatusManager.getInstance().getDownloadStatus(request.getPackageName());
        AgdLog.LOG.i(tag, "button onClick, status = " + appStatus);
        if (appStatus.status != status || appStatus.progress != progress) {
            AgdLog.LOG.i(tag, "button and cache status not equal");
            status = appStatus.status;
            progress = appStatus.progress;
            refreshViewOnMainThread();
        }

        switch (appStatus.status) {
            case 0:
            case 5:
            case 6:
            case 8:
                AgdDownloadUtils.startDownload(getContext(), request);
                break;
            case 3:
                break;
            case 4:
            case 9:
                AgdDownloadUtils.openApp(getContext(), request.getPackageName(), request.getMediaPkg());
                break;
            case 2:
                AgdDownloadUtils.pauseDownload(getContext(), request.getPackageName(), request.getMediaPkg());
                break;
            case 1:
                AgdDownloadUtils.resumeDownload(getContext(), request.getPackageName(), request.getMediaPkg());
                break;
            default:
                AgdLog.LOG.w(tag, "button status:" + appStatus.status);
                break;
        }
    }

    /**
     * A style is accepted only when WidgetCheckUtil.isTextInvisible returns true. Only the
     * backgrounds are re-applied; text colors follow on the next refreshView.
     */
    public void setAgdDownloadButtonStyle(WidgetInfo buttonStyle) {
        if (!WidgetCheckUtil.isTextInvisible(buttonStyle)) {
            AgdLog.LOG.w(tag, "set button style is invalid.");
            return;
        }
        this.buttonStyle = buttonStyle;
        updateBackground();
    }

    public int getType() {
        return buttonType;
    }

    /**
     * The same type is a no-op; a new type rebuilds styles and layout but does not redraw the text
     * or progress.
     */
    public void setType(@ButtonType int type) {
        if (buttonType == type) {
            return;
        }
        buttonType = type;
        initStyle();
    }

    @IdleText
    public int getIdleText() {
        return idleText;
    }

    /**
     * Takes effect on the next refreshView, because the prompt text is built there.
     */
    public void setIdleText(@IdleText int text) {
        this.idleText = text;
    }

    /**
     * Values of 0 or less fall back to the style's text size in refreshView.
     */
    public void setCustomTextSize(int textSize) {
        customTextSize = textSize;
    }

    /**
     * Only accepts the button's own throttled listeners; any other listener is ignored.
     *
     * @param l Listener to be called.
     */
    @Override
    public void setOnClickListener(OnClickListener l) {
        // Null also fails this check, so clearing the listener needs
        // super.setOnClickListener(null).
        if (!(l instanceof ClickThrottleListener)) {
            return;
        }
        super.setOnClickListener(l);
    }

    /**
     * A disabled button dims the close button to 0.4 alpha. The text view is disabled only in the
     * percentage type; otherwise it stays enabled whatever the argument.
     */
    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        if (closeButton != null) {
            closeButton.setEnabled(enabled);
            closeButton.setAlpha(enabled ? 1f : 0.4f);
        }
        if (getPercentage() != null) {
            getPercentage().setEnabled(!isPercentageType() || enabled);
        }
    }

    /**
     * Wraps a listener and drops clicks that come within 650 ms of the last accepted one. Each
     * instance keeps its own time, so the text view, the button and the close button are throttled
     * separately.
     */
    public static class ClickThrottleListener implements OnClickListener {
        private static final long CLICK_THRESHOLD = 650L;

        public final OnClickListener delegate;
        public long lastClickTime = 0L;

        public ClickThrottleListener(OnClickListener delegate) {
            this.delegate = delegate;
        }

        /**
         * Example: after a click accepted at 1000 ms, a click at 1500 ms (difference 500) is
         * dropped and the time stays 1000, while a click at 1700 ms (difference 700) is accepted.
         * Math.abs makes the clock moving backwards count as elapsed time.
         */
        @Override
        public void onClick(View v) {
            if (v == null) {
                return;
            }
            long currentClickTime = System.currentTimeMillis();
            if (Math.abs(currentClickTime - this.lastClickTime) > CLICK_THRESHOLD && delegate != null) {
                lastClickTime = currentClickTime;
                delegate.onClick(v);
            }
        }
    }

    /**
     * While downloading, a change of width recenters the text before measuring. When the close
     * button is visible, computeRemeasureWidth may ask for a second measure at an exact width.
     */
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int oldWidth = getMeasuredWidth();
        boolean isDownloading = isDownloading(this.status);

        if (isDownloading && oldWidth != MeasureSpec.getSize(widthMeasureSpec)) {
            adjustPercentageLayout();
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (!isDownloading || closeButton == null || closeButton.getVisibility() != VISIBLE) {
            return;
        }
        oldWidth = getMeasuredWidth();
        int mode = MeasureSpec.getMode(widthMeasureSpec);
        Integer reMeasureWidth = computeRemeasureWidth(mode, oldWidth);
        if (reMeasureWidth != null) {
            AgdLog.LOG.d(tag, "originalWidth: " + oldWidth + " reMeasure: " + reMeasureWidth);
            super.onMeasure(MeasureSpec.makeMeasureSpec(reMeasureWidth, MeasureSpec.EXACTLY), heightMeasureSpec);
        }
    }

    /**
     * Returns null when no second measure is needed: the status is not downloading, views are
     * missing, or the free width is at least twice cancelSize. Example: oldWidth 200, textWidth
     * 120, cancelSize 48 gives 80 < 96, so it goes on. With margin 8 in EXACTLY mode, the text
     * width becomes 200-8-48=144 and 200 is returned. In other modes it returns 120+8+48=176.
     */
    public final Integer computeRemeasureWidth(int mode, int oldWidth) {
        if (!isDownloading(this.status)) {
            return null;
        }
        ProgressBar progressBar = getProgressBar();
        TextView textView = getPercentage();
        if (progressBar == null || textView == null) {
            return null;
        }
        int textWidth = textView.getMeasuredWidth();
        int cancelSize = buttonDimens.getCancelSize();
        if (oldWidth - textWidth >= cancelSize * 2) {
            return null;
        }

        int twiceCancel = cancelSize;
        // In the percentage type the text view's end padding already covers part of the cancel
        // area.
        if (isPercentageType()) {
            twiceCancel = cancelSize - textView.getPaddingEnd();
        }
        ViewGroup.LayoutParams params = textView.getLayoutParams();
        if (params instanceof FrameLayout.LayoutParams) {
            ((FrameLayout.LayoutParams) params).gravity = Gravity.START | Gravity.CENTER_VERTICAL;
            if (mode == MeasureSpec.EXACTLY) {
                params.width = Math.max(0, oldWidth - buttonDimens.getMargin() - twiceCancel);
                return oldWidth;
            }
            return textWidth + buttonDimens.getMargin() + twiceCancel;
        }
        return oldWidth;
    }

    /**
     * Only status 2 counts as downloading; this controls the cancel view and the extra measure.
     */
    public final boolean isDownloading(int status) {
        return status == 2;
    }

    /**
     * Restoring state can overwrite what refreshView drew, so a redraw owed since the last n call
     * runs here once.
     */
    @Override
    public void onRestoreInstanceState(Parcelable state) {
        super.onRestoreInstanceState(state);
        if (pendingRefresh) {
            refreshView();
            pendingRefresh = false;
        }
    }

    /**
     * Creates the close button when downloading and shows it. Otherwise it hides the button and
     * recenters the text, undoing the start gravity that computeRemeasureWidth sets.
     */
    public final void updateCancelView() {
        boolean isDownloading = isDownloading(this.status);
        if (isDownloading) {
            initCancelView();
        }

        ImageView childView = closeButton;
        if (childView == null) {
            return;
        }

        if (isDownloading) {
            childView.setVisibility(VISIBLE);
        } else {
            adjustPercentageLayout();
            childView.setVisibility(View.GONE);
        }
    }

    /**
     * Runs at most once. It needs a style and a FrameLayout as the first child; if either is
     * missing, closeButton stays null and the next downloading refresh tries again.
     */
    public final void initCancelView() {
        if (this.closeButton != null) {
            return;
        }
        if (this.buttonStyle == null) {
            return;
        }

        View parent = getChildAt(0);
        if (!(parent instanceof FrameLayout)) {
            return;
        }

        AgdLog.LOG.d(tag, "initCancelView, type: " + this.buttonType);

        this.closeButton = new ImageView(getContext());
        closeButton.setFocusable(true);
        closeButton.setOnFocusChangeListener((v, hasFocus) -> onCancelFocusChange(v, hasFocus));
        closeButton.setContentDescription(getContext().getString(StringResources.agd_download_button_cancel));
        closeButton.setScaleType(ImageView.ScaleType.CENTER_CROP);
        closeButton.setId(ResourceIds.agddownloadbutton_cancel_id);
        closeButton.setOnClickListener(new ClickThrottleListener(this));

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(-2, -2);
        setCancelSafeMargin(params);
        params.gravity = Gravity.END | Gravity.CENTER_VERTICAL;
        // The close button has no layout params yet at this point, so updateCancelButton skips
        // margins; they come from setCancelSafeMargin on params above.
        updateCancelButton();
        ((FrameLayout) parent).addView(closeButton, params);
    }

    /**
     * The percentage type uses zero margins. Other types use one dimension for the end, top and
     * bottom margins, but not the start.
     */
    private void setCancelSafeMargin(ViewGroup.MarginLayoutParams params) {
        if (params == null) {
            return;
        }
        boolean isPercentageType = isPercentageType();
        int margin = 0;
        if (!isPercentageType) {
            margin = getResources().getDimensionPixelSize(Dimens.agd_downloadbutton_cancel_margin);
        }
        params.setMarginEnd(margin);
        params.topMargin = margin;
        params.bottomMargin = margin;
    }

    /**
     * Does nothing when the text is already centered. Otherwise it re-centers the text and sets
     * its width back to wrap content, undoing computeRemeasureWidth.
     */
    public final void adjustPercentageLayout() {
        TextView textView = getPercentage();
        ViewGroup.LayoutParams layoutParams = textView.getLayoutParams();
        if (layoutParams instanceof FrameLayout.LayoutParams) {
            FrameLayout.LayoutParams frameLayoutParams = (FrameLayout.LayoutParams) layoutParams;
            if (frameLayoutParams.gravity == Gravity.CENTER) {
                return;
            }
            frameLayoutParams.gravity = Gravity.CENTER;
            layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            textView.setLayoutParams(layoutParams);
        }
    }

    /**
     * Points right and down focus navigation from the current click target to the close button. It
     * re-applies margins once the button has layout params and sets the background and a tinted
     * selector icon.
     */
    public final void updateCancelButton() {
        if (closeButton == null) {
            return;
        }
        if (isPercentageType() && getPercentage() != null) {
            getPercentage().setNextFocusRightId(ResourceIds.agddownloadbutton_cancel_id);
            getPercentage().setNextFocusDownId(ResourceIds.agddownloadbutton_cancel_id);
        } else {
            setNextFocusRightId(ResourceIds.agddownloadbutton_cancel_id);
            setNextFocusDownId(ResourceIds.agddownloadbutton_cancel_id);
        }
        ViewGroup.LayoutParams layoutParams = closeButton.getLayoutParams();
        if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
            setCancelSafeMargin((ViewGroup.MarginLayoutParams) layoutParams);
        }
        closeButton.setBackground(ContextCompat.getDrawable(getContext(), DrawableIds.agddownloadbutton_close_selector_bg));
        Drawable icon = TintUtils.tintDrawable(getContext(),
                buttonDimens.getSelector(),
                ContextCompat.getColor(getContext(), ColorIds.agd_downloadbutton_cancel_color));
        closeButton.setImageDrawable(icon);
    }

    /**
     * While the close button has focus, the main target is made unfocusable, and it becomes
     * focusable again when focus leaves.
     */
    public final void onCancelFocusChange(View view, boolean focused) {
        if (isPercentageType()) {
            getPercentage().setFocusable(!focused);
        } else {
            setFocusable(!focused);
        }
    }
}
