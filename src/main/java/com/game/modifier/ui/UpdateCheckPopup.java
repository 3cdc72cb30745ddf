/*
 * Drives a full-screen PopupWindow through three views of an app update. There is a checking view,
 * an offer view with the new version and its message, and a download view whose progress bar
 * UpgradeManager feeds. The first show call builds the window and its click and dismiss listeners
 * through createPopup, and later show calls reuse it until a dismiss clears popupWindow. The
 * listener classes share package-private fields such as userChoice, cancelledByUser, forceUpdate
 * and updateInfo, and set them before calling dismiss. PopupDismissListener then turns these
 * fields into a message for the caller.
 */
package com.game.modifier.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.text.Html;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.game.modifier.dialog.AppInfo;
import com.game.modifier.dialog.Logger;
import com.game.modifier.logic.manager.ProgressListener;
import com.game.modifier.logic.manager.UpgradeManager;
import com.game.modifier.paoku.R;
import com.game.modifier.update.VersionInfo;

public final class UpdateCheckPopup {

    /**
     * Codes stored in userChoice: 1 update, 2 cancel, 3 dismiss (the starting value) and 4 offer
     * shown.
     */
    private final int choiceUpdate;
    private final int choiceCancel;
    private final int choiceDismiss;
    private final int choiceOther;

    /**
     * Must be an Activity, because the show methods cast it; showPopup also casts it to
     * MessageListener.
     */
    Context context;
    PopupWindow popupWindow;
    private RelativeLayout newVersionInfoLayout;
    private RelativeLayout checkLayout;
    private TextView networkWarningText;
    private TextView newVersionText;
    private TextView messageText;
    private ImageView newIconView;
    private Button cancelButton;
    private Button updateButton;
    private TextView forceCancelText;
    ProgressBar progressBar;
    TextView progressText;
    private View scrollView;
    private View buttonContainer;
    VersionInfo updateInfo;
    int userChoice;
    /**
     * When this is true, PopupDismissListener reports message 3 whatever cancelledByUser holds.
     */
    boolean forceUpdate;
    private final long delayMillis;
    private long showTime;
    /**
     * PopupDismissListener reads this: true gives message 2 unless an update is forced.
     */
    boolean cancelledByUser;
    /**
     * Registered with UpgradeManager while the download view is up; dismiss drops it.
     */
    private ProgressListener downloadListener;

    public UpdateCheckPopup(Context context) {
        this.choiceUpdate = 1;
        this.choiceCancel = 2;
        this.choiceDismiss = 3;
        this.choiceOther = 4;
        this.updateInfo = null;
        this.cancelButton = null;
        this.updateButton = null;
        this.scrollView = null;
        this.buttonContainer = null;
        this.userChoice = this.choiceDismiss;
        this.forceUpdate = false;
        this.delayMillis = 750;
        this.showTime = 0;
        this.cancelledByUser = false;
        this.downloadListener = null;
        this.context = context;
    }

    /**
     * The listeners keep the callback given here. A different callback passed to a later show call
     * has no effect until a dismiss clears popupWindow.
     */
    private void createPopup(MessageListener callback) {
        // Every new window starts as cancelled, so a close with no button press, such as an
        // outside touch or the back key, reports message 2 unless an update is forced.
        this.cancelledByUser = true;
        LayoutInflater factory = LayoutInflater.from(context);
        RelativeLayout layout = (RelativeLayout)factory.inflate(
                R.layout.update_check, null);
        View view = layout.findViewById(R.id.updatecheck);
        view.setFocusable(true);
        view.setFocusableInTouchMode(true);
        this.newVersionInfoLayout = (RelativeLayout) view.findViewById(R.id.new_version_information);
        this.checkLayout = (RelativeLayout) view.findViewById(R.id.check_layout);
        this.networkWarningText = (TextView) view.findViewById(R.id.network_worn_text);
        this.networkWarningText.getPaint().setFakeBoldText(true);
        this.newVersionText = (TextView) view.findViewById(R.id.new_version);
        this.newIconView = (ImageView) view.findViewById(R.id.new_icon);
        this.messageText = (TextView) view.findViewById(R.id.message);
        this.cancelButton = (Button) view.findViewById(R.id.cancel);
        this.updateButton = (Button) view.findViewById(R.id.update);
        this.scrollView = view.findViewById(R.id.scrollview);
        this.buttonContainer = view.findViewById(R.id.button_container);
        this.forceCancelText = (TextView) view.findViewById(R.id.force_cancel);
        this.progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        // A maximum of 100 lets DownloadProgressListener's percent and the "%" label be read as a
        // percent.
        this.progressBar.setMax(100);
        this.progressText = (TextView) view.findViewById(R.id.progress);
        // The last argument makes the window focusable so that it receives key events, including
        // back.
        popupWindow = new PopupWindow(layout, ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.FILL_PARENT, true);
        // With a background drawable set, outside touches and the back key dismiss the window,
        // which then runs PopupDismissListener.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOutsideTouchable(true);
        popupWindow.setTouchable(true);

        // setFlags replaces every paint flag, so anti-aliasing is switched back on afterwards.
        TextPaint tp= forceCancelText.getPaint();
        tp.setFlags(Paint.UNDERLINE_TEXT_FLAG );
        tp.setAntiAlias(true);

        if (popupWindow != null) {
            popupWindow.setOnDismissListener(new PopupDismissListener (this,
                    callback));

        }

        Button button= (Button)view.findViewById(R.id.cancel);
        button.setOnClickListener(new CancelClickListener (this,
                callback));

        button= (Button)view.findViewById(R.id.update);
        button.setOnClickListener(new UpdateClickListener (this,
                callback));

        TextView textView= (TextView)view.findViewById(R.id.force_cancel);

        textView.setOnClickListener(new ForceCancelClickListener(this));

    }

    /**
     * Shows the window in its checking state. The context is the activity that gets the dismiss
     * messages.
     */
    public final void showPopup() {
        if (null == this.popupWindow) {
            // The cast throws ClassCastException if the context does not implement
            // MessageListener.
            this.createPopup((MessageListener) context);
        }
        this.checkLayout.setVisibility(View.VISIBLE);
        this.newVersionInfoLayout.setVisibility(View.GONE);
        // Nothing is shown while the window is already up or the activity is finishing; the
        // visibility changes above still apply.
        if (!this.popupWindow.isShowing() && !((Activity) context).isFinishing()) {
            try {
                // The freshly inflated tab_main view serves only as the anchor for showAtLocation.
                // Any exception from showing is logged rather than thrown.
                View rootview = ((Activity) this.context).getLayoutInflater().inflate(R.layout.tab_main, null);
                this.popupWindow.showAtLocation(rootview, Gravity.BOTTOM, 0, 0);
            } catch (Exception ex) {
                Logger.logException("UpdateCheckPopupWindow", ex);
            }
        }
    }
//显示消息的方法
    public final void showUpdateInfo(VersionInfo updateInfo,
            MessageListener callback) {
        // Each call starts in a non-forced state; a null updateInfo does nothing beyond this
        // reset.
        this.forceUpdate = false;
        this.showTime = 0;
        if (null != updateInfo) {
            // 4 records that an offer is on screen and no button has been pressed yet.
            this.userChoice = this.choiceOther;
            this.updateInfo = updateInfo;
            if (null == this.popupWindow) {
                this.createPopup(callback);
            }
            this.checkLayout.setVisibility(View.GONE);
            this.newVersionInfoLayout.setVisibility(View.VISIBLE);
            // showForceDownload hides these two, and the window may still be the same one.
            this.cancelButton.setVisibility(View.VISIBLE);
            this.scrollView.setVisibility(View.VISIBLE);
            // With upForce 1, the cancel button becomes the only main action and is labelled as
            // the update. The underlined cancel link is the only way out.
            if (1 == updateInfo.getUpForce()) {
                this.newIconView.setVisibility(View.VISIBLE);
                this.forceCancelText.setVisibility(View.VISIBLE);
                this.progressBar.setVisibility(View.GONE);
                this.progressText.setVisibility(View.GONE);
                this.updateButton.setVisibility(View.GONE);
                if (!TextUtils.isEmpty(updateInfo.getUpdateButtonText())) {
                    cancelButton.setText(updateInfo.getUpdateButtonText());
                } else {
                    cancelButton.setText(context.getResources()
                            .getString(R.string.update_now));
                }
                // An APK that is already valid overrides any update button text with the install prompt.
                if (UpgradeManager.getInstance().isApkValid()) {
					cancelButton.setText(context.getResources().getString(
							R.string.hasdownloadedtoinstall));
                }
				cancelButton.setBackgroundResource(R.drawable.upgrade_all_button_selector);
                cancelButton.setTextColor(Color.WHITE);
                // A versionName of "2.3" becomes "V2.3" inside the new_version string.
                String versionName = "V" + updateInfo.getVersionName();

                this.newVersionText.setText(context.getResources().getString(
                        R.string.new_version, versionName));
                if (!TextUtils.isEmpty(updateInfo.getCancelButtonText())) {
                    forceCancelText.setText(Html.fromHtml("<u>"
                            + updateInfo.getCancelButtonText() + "<u>"));
                } else {
                    forceCancelText.setText(Html.fromHtml("<u>"
                            + context.getResources().getString(
                                    R.string.dont_update) + "<u>"));
                }
                networkWarningText.setText(context.getResources().getString(
                        R.string.have_new_version));

            } else {
                this.newIconView.setVisibility(View.VISIBLE);
                this.forceCancelText.setVisibility(View.GONE);
                this.progressBar.setVisibility(View.GONE);
                this.progressText.setVisibility(View.GONE);
                this.updateButton.setVisibility(View.VISIBLE);
                this.scrollView.setVisibility(View.VISIBLE);
                this.buttonContainer.setVisibility(View.VISIBLE);
                // Server detail text replaces the default warning line only in the non-forced
                // offer.
                if (!TextUtils.isEmpty(updateInfo.getDetailText())) {
                    networkWarningText.setText(updateInfo.getDetailText());
                } else {
                    networkWarningText.setText(R.string.have_new_version);
                }

                String versionName = "V" + updateInfo.getVersionName();

                this.newVersionText.setText(context.getResources().getString(
                        R.string.new_version, versionName));

                if (!TextUtils.isEmpty(updateInfo.getCancelButtonText())) {
                    cancelButton.setText(updateInfo.getCancelButtonText());
                } else {
                    cancelButton.setText(R.string.next);
                }

                if (!TextUtils.isEmpty(updateInfo.getUpdateButtonText())) {
                    updateButton.setText(updateInfo.getUpdateButtonText());
                } else {
                    updateButton.setText(R.string.update);
                }
				if (UpgradeManager.getInstance().isApkValid()) {
					updateButton.setText(context.getResources().getString(
							R.string.hasdownloadedtoinstall1));
				}
                // Only the non-forced offer sets fixed heights: 159.5 dp for the message area and
                // 269.5 dp for the whole info block, converted to pixels for this screen.
                this.scrollView.getLayoutParams().height = AppInfo.dpToPx(context, 159.5f);
                this.newVersionInfoLayout.getLayoutParams().height = AppInfo.dpToPx(context, 269.5f);
            }
            // A null popText gives an empty message. The text is parsed as HTML, so tags in it are
            // rendered.
            String popText = updateInfo.getPopText();
            StringBuilder builder = new StringBuilder();
            if (null != popText) {
                builder.append(popText);
            }
            Spanned spanned = Html.fromHtml(builder.toString());
            this.messageText.setText(spanned);
            messageText.setIncludeFontPadding(false);
//			弹出界面
            if (!this.popupWindow.isShowing()&& !((Activity) context).isFinishing()) { 
            	try
            	{
            		LayoutInflater layoutInflater = ((Activity) this.context).getLayoutInflater();
                    View rootview= layoutInflater.inflate(R.layout.tab_main, null);
                    this.popupWindow.showAtLocation(rootview, Gravity.BOTTOM, 0, 0);
            	}
            	catch (Exception ex){
            		Logger.logException("UpdateCheckPopupWindow", ex);
            	}
            }
        }
    }

    /**
     * immediately sets forceUpdate. This makes the close report message 3 and makes download event
     * 2 count as not cancelled. CancelClickListener passes true and UpdateClickListener passes
     * false.
     */
    public final void showForceDownload(VersionInfo updateInfo,
            MessageListener callback, boolean immediately) {
        this.forceUpdate = immediately;
        if (null == this.popupWindow) {
            this.createPopup(callback);
        }
        this.updateInfo = updateInfo;
        // One listener is kept across calls, so repeated calls register the same object. After
        // dismiss clears it, the next call makes a new one.
        if (null == this.downloadListener) {
            this.downloadListener = new DownloadProgressListener (this);
        }
        UpgradeManager.getInstance().addProgressListener(this.downloadListener);
        this.checkLayout.setVisibility(View.GONE);
        this.newVersionInfoLayout.setVisibility(View.VISIBLE);
        this.newIconView.setVisibility(View.VISIBLE);
        this.forceCancelText.setVisibility(View.GONE);
        this.progressBar.setVisibility(View.VISIBLE);
        this.progressText.setVisibility(View.VISIBLE);
        this.updateButton.setVisibility(View.GONE);
        this.cancelButton.setVisibility(View.GONE);
        this.scrollView.setVisibility(View.GONE);
        // The download view shrinks the info block to 135 dp because the message and buttons are
        // hidden.
        this.newVersionInfoLayout.getLayoutParams().height = AppInfo.dpToPx(context, 135f);

        // With no version info there is nothing to show. If the window is showing it closes as not
        // cancelled, which PopupDismissListener reports as message 3.
        if (null == this.updateInfo) {
            this.cancelledByUser = false;

            this.dismiss();
        } else {
            String versionName = "V" + this.updateInfo.getVersionName();

            this.networkWarningText.setText(context.getResources().getString(
                    R.string.force_downloading_title, versionName));
            // Starts the bar at UpgradeManager's current progress, so it matches a download
            // already under way before the next event 1 arrives.
            int progress = UpgradeManager.getInstance().getProgress();
            this.progressBar.setProgress(progress);
            this.progressText.setText(progress+"%");
            if (!this.popupWindow.isShowing() && !((Activity) context).isFinishing()) {
                try
                {
                	LayoutInflater layoutInflater = ((Activity) this.context).getLayoutInflater();
                    View rootview= layoutInflater.inflate(R.layout.tab_main, null);
                    this.popupWindow.showAtLocation(rootview, Gravity.BOTTOM, 0, 0);
                }
                catch (Exception ex) {
                	Logger.logException("UpdateCheckPopupWindow", ex);
                }
            }
        }
    }

    public final void dismiss() {
        // When the window is not showing, onDismiss does not run and no message reaches the
        // caller. Exceptions from closing are ignored.
        if (null != popupWindow && popupWindow.isShowing()) {
        	try
        	{
        		this.popupWindow.dismiss();
        	}
        	catch (Exception ex) {
        		
        	}
        }
        // Passing null to addProgressListener and clearing the field means the next
        // showForceDownload creates and registers a new listener.
        UpgradeManager.getInstance().addProgressListener(null);
        this.downloadListener = null;
    }

}
