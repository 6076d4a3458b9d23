/*
 * Shows an upgrade dialog built from a serialized LoginResult in the launching intent, then
 * downloads and installs the new package. onCreate picks one of two layouts: an optional-upgrade
 * card with a close button, or a forced-upgrade panel whose progress bar, size label and
 * cancel/install button replace the button list. A download click chooses the URL with
 * getDownloadUrl, registers a new UpgradeCallback with the DownLoader singleton and starts it. The
 * callback then drives the notification and the forced-mode progress views, and on completion it
 * hands the task to Installer. mUpgradeInfo must be set before any of these steps, because
 * buildUpgradeInfo and getDownloadUrl read it, and in forced mode back or close quits the whole
 * app.
 */
package com.lantalio.atom.attemper.pupgrade;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RemoteViews;
import android.widget.TextView;
import android.widget.Toast;

import com.lantalio.asm.dispatcher.QASMDispatcher;
import com.lantalio.atom.attemper.AttemperApp;
import com.lantalio.atom.attemper.R;
import com.lantalio.atom.attemper.login.model.login.LoginResult;
import com.lantalio.atom.attemper.magically.BaiduHelper;
import com.lantalio.atom.attemper.magically.YybHelper;
import com.lantalio.atom.attemper.utils.QunarUtils;
import com.lantalio.atomenv.SwitchEnv;
import com.lantalio.core.basectx.SchemeDispatcher;
import com.lantalio.core.basectx.activity.QActivity;
import com.lantalio.framework.utils.QUnit;
import com.lantalio.framework.utils.inject.From;
import com.lantalio.framework.utils.inject.Injector;
import com.lantalio.framework.view.listener.QOnClickListener;
import com.lantalio.tools.log.QLog;
import com.lantalio.upgrader.downloader.DownLoadCallback;
import com.lantalio.upgrader.downloader.DownLoadTask;
import com.lantalio.upgrader.downloader.DownLoader;
import com.lantalio.upgrader.model.UpdateResult;
import com.lantalio.upgrader.platform.Installer;

import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.util.Map;

import org.json.JSONObject;

public class PUpgradeActivity extends QActivity implements View.OnClickListener
{
    /**
     * Task from the latest startDownLoad call; the cancel/install button reuses it to install once
     * the button shows the setup label.
     */
    private DownLoadTask downLoadTask;

    @From(R.id.atom_atte_fl_newTitle)
    private View flNewTitle;
    @From(R.id.atom_atte_txtInfo)
    private TextView txtInfo;
    @From(R.id.atom_atte_txtInfoNew)
    private TextView txtInfoNew;
    @From(R.id.atom_atte_ll_list)
    private ViewGroup llList;

    @From(R.id.atom_atte_btn_download)
    private Button btnDownload;
    @From(R.id.atom_atte_btn_webview)
    private Button btnWebview;
    @From(R.id.atom_atte_ll_upgradeManager)
    private ViewGroup llUpgradeManager;
    @From(R.id.atom_atte_ll_force)
    private ViewGroup llForce;
    @From(R.id.atom_atte_iv_progress)
    private ImageView ivProgress;
    @From(R.id.atom_atte_ll_title)
    private View llTitle;
    @From(R.id.atom_atte_txtFileSize)
    private TextView txtFileSize;
    @From(R.id.remote_atom_atte_txtProgress)
    private TextView txtProgress;
    @From(R.id.atom_atte_iv_close)
    private View ivClose;
    @From(R.id.atom_atte_btnCancleDownload)
    private Button btnCancleDownload;

    /**
     * Upgrade details copied from the intent; while null, onBackPressed quits the app instead of
     * just finishing.
     */
    private LoginResult.UpgradeInfo mUpgradeInfo;
    /**
     * Created only in forced mode; onDownloadProgressUpdate raises its level to draw the progress
     * bar from the left.
     */
    private ClipDrawable clipDrawable;
    /**
     * Labels loaded in onCreate; setBtnSP and the cancel/install branch of onClick compare button
     * text against them, so they must be set before any download starts.
     */
    private static String STR_SETUP;
    private static String STR_PATCHING;
    private static String STR_PAUSE;
    private static String STR_START;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because window features cannot be requested once
        // content is set.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);// 去除标题
        STR_SETUP = getString(R.string.atom_atte_setup);
        STR_PATCHING = getString(R.string.atom_atte_patching);
        STR_PAUSE = getString(R.string.atom_atte_download_pause);
        setContentView(R.layout.atom_atte_misc_upgrade_page);
        // Binds the @From fields, so it needs the layout set just above or the lookups find no
        // views.
        Injector.inject(this);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT)); // 设置背景透明

        Intent intent = getIntent();
        if (intent != null) {
            LoginResult serverResult = (LoginResult) intent.getSerializableExtra("loginResult");
            // If any level of the result is missing, the else branch below finishes the activity
            // instead of showing an empty dialog.
            if (serverResult != null && serverResult.data != null && serverResult.data.upgradeInfo != null) {
                // When YybHelper.checkUpdateForYyb accepts the flag, the normal download button is
                // hidden and a separate button hands the update to YybHelper.readyToUpdate.
                if (YybHelper.checkUpdateForYyb(serverResult.data.upgradeInfo.upgradeFlag)) {
                    btnDownload.setVisibility(View.GONE);
                    Button yybButton = findViewById(R.id.atom_atte_btn_download_for_yyb);
                    yybButton.setVisibility(View.VISIBLE);
                    yybButton.setOnClickListener(new QOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // Passes the click and the listener's signature string to
                            // QASMDispatcher before the real handling; onClick below does the
                            // same.
                            QASMDispatcher.dispatchVirtualMethod(this, v,
                                    "android.view.View$OnClickListener|onClick|[android.view.View]|void|1");
                            YybHelper.readyToUpdate(PUpgradeActivity.this);
                        }
                    }));
                }
                mUpgradeInfo = serverResult.data.upgradeInfo;
                // 如果不强制更新
                if (!mUpgradeInfo.force)
                {
                    // Window width is the screen width less 36 dp, and height is four thirds of
                    // the screen width; on a 1080 px wide screen the height is 1080 * 4 / 3 = 1440
                    // px.
                    int screenWidth = this.getWindowManager().getDefaultDisplay().getWidth();
                    int width = screenWidth - QUnit.dpToPxI(36.0F);
                    int height = screenWidth * 4 / 3;
                    getWindow().setLayout(width, height);

                    View view = findViewById(R.id.atom_atte_sdv_upgrade);
                    // Keeps the image at a 680:384 ratio of the window width; a 1020 px wide
                    // window gives 1020 * 384 / 680 = 576 px.
                    int picHeight = width * 384 / 680;
                    ViewGroup.LayoutParams lp = view.getLayoutParams();
                    lp.height = picHeight;
                    view.setLayoutParams(lp);

                    flNewTitle.setVisibility(View.VISIBLE);
                    txtInfoNew.setVisibility(View.VISIBLE);
                    txtInfo.setVisibility(View.GONE);
                    llTitle.setVisibility(View.GONE);
                    llUpgradeManager.setVisibility(View.GONE);
                    llForce.setVisibility(View.GONE);
                    // Only the optional layout wires the close icon; onClick checks it first and
                    // leaves through onBackPressed, which here only finishes.
                    ivClose.setOnClickListener(new QOnClickListener(this));
                }
                // 强制更新
                else
                {
                    flNewTitle.setVisibility(View.GONE);
                    txtInfoNew.setVisibility(View.GONE);
                    llTitle.setVisibility(View.VISIBLE);
                    txtInfo.setVisibility(View.VISIBLE);
                    llUpgradeManager.setVisibility(View.GONE);
                    btnWebview.setVisibility(View.VISIBLE);
                    llForce.setVisibility(View.VISIBLE);
                    // Solid fill wrapped in a left-gravity horizontal ClipDrawable, so raising its
                    // level reveals more of the bar from the left.
                    ColorDrawable colorDrawable = new ColorDrawable(0xFF00A9B9);
                    clipDrawable = new ClipDrawable(colorDrawable, Gravity.LEFT, ClipDrawable.HORIZONTAL);
                    txtProgress = findViewById(R.id.remote_atom_atte_txtProgress);

                    btnWebview.setOnClickListener(new QOnClickListener(this));
                    btnCancleDownload.setOnClickListener(new QOnClickListener(this));
                }
                // The switch map may be null, so it is checked before any key lookup below.
                Map<String, Object> map = SwitchEnv.getInstance().getSwitchMap();
                // An empty or null note falls back to the default resource text. The text is
                // written back into mUpgradeInfo, so buildUpgradeInfo copies it too.
                if (TextUtils.isEmpty(mUpgradeInfo.upgradeNote)) {
                    mUpgradeInfo.upgradeNote = getString(R.string.atom_atte_upgrade_note_default);
                }
                // When either switch is "true" a compatibility warning is appended to the note.
                if (map != null && ("true".equals(map.get("forTCL")) || "true".equals(map.get("forZTE")))) {
                    txtInfo.setText(mUpgradeInfo.upgradeNote + "\n" + "注：检测到新版本，但未经全面兼容测试，请谨慎选择是否升级。");
                    txtInfoNew.setText(mUpgradeInfo.upgradeNote + "\n" + "注：检测到新版本，但未经全面兼容测试，请谨慎选择是否升级。");
                } else {
                    txtInfo.setText(mUpgradeInfo.upgradeNote);
                    txtInfoNew.setText(mUpgradeInfo.upgradeNote);
                }
                btnDownload.setOnClickListener(new QOnClickListener(this));
                // With no URL there is nothing to download: onBackPressed quits the app in forced
                // mode and only closes this screen otherwise.
                String url = getDownloadUrl();
                if (TextUtils.isEmpty(url)) {
                    onBackPressed();
                }
            } else {
                // The intent carries no upgrade info, so the screen closes without showing
                // anything.
                finish();
            }
        }
    }

    /**
     * 根据状态设置下载管理按钮文字
     */
    private void setBtnSP(String status)
    {
        // Any other status leaves the text unchanged. For example, setBtnSP(STR_PAUSE) shows the
        // cancel label, while the setup text turns the same button into the install trigger in
        // onClick.
        if (STR_SETUP.equals(status) || STR_PATCHING.equals(status)) {
            // 安装或者合成
            btnCancleDownload.setText(status);
        } else if (STR_PAUSE.equals(status)) {
            btnCancleDownload.setText(R.string.atom_atte_download_cancle);
        }
    }

    /**
     * 下载结束回调
     */
    private void downloadComplete(DownLoadTask downLoadTask)
    {
        // 下载完成，安装apk
        UpdateResult.UpgradeInfo upgradeInfo = buildUpgradeInfo();
        // Installer gets a fresh copy of the upgrade details plus the finished task, and handleApk
        // takes over; this runs from the callback, from an already-complete task and from the
        // install button.
        final Installer installer = new Installer(upgradeInfo, this, downLoadTask);
        installer.handleApk();
    }

    @Override
    public void onClick(View v)
    {
        QASMDispatcher.dispatchVirtualMethod(this, v,
                "android.view.View$OnClickListener|onClick|[android.view.View]|void|1");
        // The close icon is checked first because the id switch below does not handle it; every
        // other view routed here is a button, hence the TextView cast.
        if (v.getId() == ivClose.getId())
        {
            onBackPressed();
            return;
        }

        TextView textView = (TextView) v;
        switch (textView.getId())
        {
            // 体验版按钮
            case R.id.atom_atte_btn_webview:
                openWebView("http://touch.example");
                break;
            case R.id.atom_atte_btn_download:
                // 百度市场，检测百度更新
                if (BaiduHelper.getInstance().isOpenBaiduUpdate(mUpgradeInfo)
                        && BaiduHelper.getInstance().isValidData()) {
                    BaiduHelper.getInstance().update(this);
                    break;
                }
                String url = getDownloadUrl();
                Map<String, Object> map = SwitchEnv.getInstance().getSwitchMap();
                if (map != null) {
                    // With this switch set to "true", a store page is opened by URI instead; if
                    // starting it throws, for example when no app handles the scheme, the normal
                    // download runs in its place.
                    if ("true".equals(map.get("forAmazon"))) {
                        try {
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("amzn://apps/android?asin=YOUR_APP_ASIN"));
                            startActivity(intent);
                        } catch (Exception e) {
                            startDownLoad(url);
                        }
                        break;
                    }
                }
                // A null URL skips the download with no message.
                if (url != null)
                    startDownLoad(url);
                break;
            case R.id.atom_atte_btnCancleDownload:
                // The button text doubles as its state: the setup label means the file is ready
                // and a tap installs it. Otherwise the tag holds the URL set in startDownLoad;
                // that download is cancelled and the button list comes back.
                if (textView.getText().toString().equals(STR_SETUP))
                {
                    downloadComplete(downLoadTask);
                } else
                {
                    if (textView.getTag() != null)
                    {
                        DownLoader.getInstance().cancel(this, textView.getTag().toString());
                        llUpgradeManager.setVisibility(View.GONE);
                        llList.setVisibility(View.VISIBLE);
                    }
                }
                break;
            default:
                break;
        }
    }

    private String getDownloadUrl()
    {
        // The patch URL is used only when both it and md5 are non-empty, otherwise upgradeUrl,
        // which may itself be null or empty. For example, patchUrl set with md5 empty yields
        // upgradeUrl, and a null mUpgradeInfo yields null.
        return mUpgradeInfo == null ? null : !TextUtils.isEmpty(mUpgradeInfo.patchUrl) && !TextUtils.isEmpty(mUpgradeInfo.md5) ? mUpgradeInfo.patchUrl : mUpgradeInfo.upgradeUrl;
    }

    /**
     * 开始下载
     */
    private void startDownLoad(String url)
    {
        // A new callback is made for each call, and notifications are switched on before the task
        // is added, because onStart reads the notify flag.
        UpdateResult.UpgradeInfo upgradeInfo = buildUpgradeInfo();
        UpgradeCallback upgradeCallback = new UpgradeCallback();
        upgradeCallback.setNotify(true);
        downLoadTask = DownLoader.getInstance().addPlatFormTask(AttemperApp.getContext(), upgradeInfo, upgradeCallback);
        // A task that is already finished skips the download and goes straight to install. In
        // optional mode the screen closes first; in forced mode the button switches to the setup
        // label, so tapping it later reruns the install.
        if (downLoadTask.isComplete())
        {
            if (!upgradeInfo.force){//如果不是强制更新
                onBackPressed();
            }else{
                setBtnSP(STR_SETUP);
            }
            // 下载已经完成
            downloadComplete(downLoadTask);
        } else
        {
            // Optional upgrades close the dialog and keep downloading in the background with a
            // toast; forced upgrades swap the button list for the progress panel.
            if (!upgradeInfo.force)
            {
                // 如果不是强制更新
                onBackPressed();
                Toast.makeText(this, R.string.atom_atte_toast_tip,Toast.LENGTH_LONG).show();
            } else
            {
                // 强制更新
                llList.setVisibility(View.GONE);
                llUpgradeManager.setVisibility(View.VISIBLE);
                // Bytes to megabytes with two decimals; 5,242,880 bytes gives 5,242,880 / 1024 /
                // 1024 = 5.00.
                double fileSize = downLoadTask.getFileTotalSize() / 1024d / 1024d;
                DecimalFormat df = new DecimalFormat("0.00");//格式化小数，不足的补0    
                String filesize = df.format(fileSize); 
                txtFileSize.setText("共" + filesize + "M");
                setBtnSP(STR_PAUSE);
                // The cancel branch of onClick passes this tag to DownLoader.cancel.
                btnCancleDownload.setTag(url);
            }
            // The task and callback were registered by addPlatFormTask above; the download is now
            // started by URL.
            DownLoader.getInstance().start(url);
        }
    }

    /**
     * 构造实例
     */
    private UpdateResult.UpgradeInfo buildUpgradeInfo()
    {
        // Field-by-field copy into the upgrader's own model type. It reads mUpgradeInfo directly,
        // so it must run only after onCreate has set it.
        UpdateResult.UpgradeInfo upgradeInfo = new UpdateResult.UpgradeInfo();
        upgradeInfo.patchUrl = mUpgradeInfo.patchUrl;
        upgradeInfo.upgradeUrl = mUpgradeInfo.upgradeUrl;
        upgradeInfo.md5 = mUpgradeInfo.md5;
        upgradeInfo.force = mUpgradeInfo.force;
        upgradeInfo.nversion = mUpgradeInfo.nversion;
        upgradeInfo.upgradeFlag = mUpgradeInfo.upgradeFlag;
        upgradeInfo.upgradeNote = mUpgradeInfo.upgradeNote;
        return upgradeInfo;
    }

    // 消费所有触摸事件
    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        return true;
    }

    @Override
    public void onBackPressed()
    {
        // With forced or missing info, back goes to QunarUtils.quitApp instead of only closing
        // this screen; the close icon and the empty-URL check in onCreate also route through here.
        if (mUpgradeInfo == null || mUpgradeInfo.force)
        {
            QunarUtils.quitApp(this);
        } else
        {
            finish();
        }
    }

    /**
     * 升级回调
     *
     */
    class UpgradeCallback implements DownLoadCallback
    {

        /**
         * Extra keys and action values for the broadcast intent that getNotification attaches to
         * the notification's action button, aimed at NotificationReceiver.
         */
        public static final String KEY_DOWNLOAD_DATA = "notification_key_download_data";
        public static final String KEY_ACTION = "notification_key_action";
        public static final String ACTION_PROCEED = "notification_action_download_proceed";
        public static final String ACTION_PAUSE = "notification_action_download_pause";

        /**
         * Notification state. The progress, cancel and error handlers touch the notification only
         * once notification is non-null.
         */
        private NotificationManagerCompat mgr;
        private NotificationCompat.Builder builder;
        private Notification notification;
        /**
         * Notification id taken from hashCode, so the same URL and version always map to the same
         * id.
         */
        private int NOTIFICATION_UPGRADE;

        private UpdateResult.UpgradeInfo upgradeInfo;
        private String url;
        /**
         * onStart creates a notification only when this is true; startDownLoad sets it before
         * adding the task.
         */
        private boolean notify = false;
        private Bundle extras;

        public UpgradeCallback()
        {
            // Order matters: url and upgradeInfo must be assigned before hashCode runs, since
            // hashCode reads both; with them unset the id would be 0.
            upgradeInfo = buildUpgradeInfo();
            url = getDownloadUrl();
            extras = new Bundle();
            NOTIFICATION_UPGRADE = hashCode();
        }

        public void setNotify(boolean notify)
        {
            this.notify = notify;
        }

        @Override
        public int hashCode()
        {
            // Sum of the URL and version hashes, each skipped when null; int overflow simply
            // wraps.
            int hashCode = 0;
            if (url != null)
            {
                hashCode += url.hashCode();
            }
            if (upgradeInfo != null && upgradeInfo.nversion != null)
            {
                hashCode += upgradeInfo.nversion.hashCode();
            }
            return hashCode;
        }

        /**
         * 下载成功
         */
        @Override
        public void onDownloadComplete(String fileFullName, DownLoadTask downLoadTask)
        {
            // 如果是强制更新，按钮变成安装状态
            if (upgradeInfo != null && upgradeInfo.force)
            {
                // Puts the setup label on the forced panel's button, so tapping it afterwards runs
                // the install again.
                setBtnSP(STR_SETUP);
            }
            if (notification != null)
            {
                // 取消通知
                mgr.cancel(NOTIFICATION_UPGRADE);
            }
            // The task is removed from DownLoader by URL before installing.
            DownLoader.getInstance().remove(url);
            downloadComplete(downLoadTask);
        }

        /**
         * 下载出错
         */
        @Override
        public void onDownloadError()
        {
            if (notification != null)
            {
                // Completion cancels only this id, but an error clears every notification posted
                // through this manager.
                mgr.cancelAll();
            }
            // 如果是强制更新，提示下载错误
            if (upgradeInfo != null && upgradeInfo.force)
            {
                Toast.makeText(PUpgradeActivity.this, "下载错误", Toast.LENGTH_SHORT).show();
            }
        }

        /**
         * 下载进度更新
         */
        @Override
        public void onDownloadProgressUpdate(long totalLength, int donePercent)
        {
            if (notification != null)
            {
                // The stored last step starts at 110, which no percent in 0..100 can equal, so the
                // first multiple of 5 always passes. After that only new multiples of 5 update:
                // for example 35 updates once, and nothing more happens until 40.
                int tmp_progress = extras.getInt("tmp_progress", 110);
                if (donePercent % 5 == 0 && donePercent != tmp_progress)
                {
                    extras.putInt("tmp_progress", donePercent);
                    // 如果是强制更新，更新进度条
                    if (upgradeInfo != null && upgradeInfo.force)
                    {
                        // ClipDrawable levels run from 0 to 10000, so multiplying by 100 maps 45
                        // percent to level 4500.
                        clipDrawable.setLevel(donePercent * 100);
                        ivProgress.setBackgroundDrawable(clipDrawable);
                        txtProgress.setText(donePercent + "%");
                        builder.setProgress(100, donePercent, false);
                        builder.setContentInfo(donePercent + "%");
                        notification = builder.build();
                        // 更新进度
                        mgr.notify(NOTIFICATION_UPGRADE, notification);
                    } else
                    {
                        // Optional upgrades update the custom RemoteViews progress instead of the
                        // builder.
                        updateNotificationProgress(donePercent);
                    }
                }
            }
        }

        /**
         * 取消下载
         */
        @Override
        public void onCancel()
        {
            try
            {
                if (notification != null)
                {
                    // Forced mode removes the notification; optional mode keeps it and redraws it
                    // with the proceed action visible.
                    if (upgradeInfo != null && upgradeInfo.force)
                    {
                        mgr.cancel(NOTIFICATION_UPGRADE);
                    } else
                    {
                        showNotification(true);
                    }
                }
            } catch (Exception e)
            {
                QLog.e(e);
            }
            // The task is dropped from DownLoader even if the notification update threw.
            DownLoader.getInstance().remove(url);
        }

        /**
         * 开始下载
         */
        @Override
        public void onStart()
        {
            try
            {
                if (notify)
                {
                    // Forced upgrades get the standard progress notification; optional ones get
                    // the custom layout with a pause action.
                    if (upgradeInfo != null && upgradeInfo.force)
                    {
                        initNotification();
                    } else
                    {
                        showNotification(false);
                    }
                }
            } catch (Exception e)
            {
                QLog.e(e);
            }

        }

        /**
         * 初始化notification
         */
        private void initNotification()
        {
            // Tapping the notification fires an empty intent with CLEAR_TOP. FLAG_UPDATE_CURRENT
            // keeps one pending intent for request code 0 and refreshes its extras.
            Intent notificationIntent = new Intent();
            notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            PendingIntent contentIntent = PendingIntent.getActivity(AttemperApp.getContext(), 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            mgr = NotificationManagerCompat.from(AttemperApp.getContext());
            builder = new NotificationCompat.Builder(AttemperApp.getContext());
            // The large icon is the app's own icon, taken directly when it is a BitmapDrawable and
            // decoded from the resource otherwise.
            Drawable drawable = AttemperApp.getContext().getResources().getDrawable(AttemperApp.getContext().getApplicationInfo().icon);
            Bitmap bmp = null;
            if (drawable instanceof BitmapDrawable){
                bmp = ((BitmapDrawable) drawable).getBitmap();
            }
            else {
                bmp = BitmapFactory.decodeResource(AttemperApp.getContext().getResources(), AttemperApp.getContext().getApplicationInfo().icon);
            }
            notification = builder
                    .
                    // 设置图标
                            setLargeIcon(bmp).
                    setSmallIcon(android.R.drawable.stat_sys_download).
                            // 设置标题
                                    setContentTitle("应用在线升级").
                    // 设置内容
                                            setContentInfo("0%").
                    setWhen(System.currentTimeMillis()).
                            // 设置完成后，自动取消
                                    setAutoCancel(true).
                            // 点击通知时的意图
                                    setContentIntent(contentIntent).
                                            // 设置进度条
                                                    setProgress(100, 0, false).
                                            setNumber(1)
                    .build();
            // Posted under the hash-based id, so later progress updates replace this same
            // notification.
            mgr.notify(NOTIFICATION_UPGRADE, notification);
        }

        /**
         *
         * 生成notification
         */
        @SuppressWarnings({"deprecation", "unused"})
        private Notification getNotification(boolean showProceed)
        {
            Context context = AttemperApp.getContext();
            RemoteViews remoteViews;
            // An existing notification's content view is reused, so visibility and progress
            // changes build up on the same RemoteViews; only the first call inflates the layout,
            // which is found by name.
            if (notification == null)
            {
                remoteViews = new RemoteViews(context.getPackageName(), context.getResources().getIdentifier("spider_notification_contentview", "layout", context.getPackageName()));
            } else
            {
                remoteViews = notification.contentView;
            }

            Intent actionIntent = new Intent(context, NotificationReceiver.class);
            actionIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            // Ids are resolved by name at run time; getIdentifier returns 0 when a name is absent.
            int pauseId = context.getResources().getIdentifier("spider_noti_pause", "id", context.getPackageName());
            int proceedId = context.getResources().getIdentifier("spider_noti_proceed", "id", context.getPackageName());
            int actionId = context.getResources().getIdentifier("spider_noti_action", "id", context.getPackageName());
            // With showProceed true, pause is hidden, proceed is shown and the broadcast carries
            // the proceed action; false does the reverse.
            if (showProceed)
            {
                remoteViews.setInt(pauseId, "setVisibility", View.GONE);
                remoteViews.setInt(proceedId, "setVisibility", View.VISIBLE);
                actionIntent.putExtra(KEY_ACTION, ACTION_PROCEED);
            } else
            {
                remoteViews.setInt(pauseId, "setVisibility", View.VISIBLE);
                remoteViews.setInt(proceedId, "setVisibility", View.GONE);
                actionIntent.putExtra(KEY_ACTION, ACTION_PAUSE);
            }
            actionIntent.putExtra(KEY_DOWNLOAD_DATA, upgradeInfo);
            // Request code 0 with FLAG_UPDATE_CURRENT means each call replaces the extras of the
            // same broadcast, so the button always sends the latest action.
            PendingIntent actionPendingIntent = PendingIntent.getBroadcast(context, 0, actionIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            remoteViews.setOnClickPendingIntent(actionId, actionPendingIntent);
            // The notification is built only once; later calls change the reused RemoteViews and
            // return the same object for the caller to re-post.
            if (notification == null)
            {
                if (builder == null)
                {
                    builder = new NotificationCompat.Builder(context);
                }
                notification = builder
                        .
                                setSmallIcon(android.R.drawable.stat_sys_download).
                                setAutoCancel(true).
                                setWhen(System.currentTimeMillis()).setContent(remoteViews)
                        .build();
            }
            return notification;
        }

        /**
         * 显示notification to 用户
         */
        @SuppressWarnings("deprecation")
        public void showNotification(boolean showProceed)
        {
            // The manager is created lazily because optional mode never runs initNotification.
            if (mgr == null)
            {
                Context context = AttemperApp.getContext();
                mgr = NotificationManagerCompat.from(context);
            }
            notification = getNotification(showProceed);

            mgr.notify(NOTIFICATION_UPGRADE, notification);
        }

        /**
         * 更新notification的进度
         */
        @SuppressWarnings("deprecation")
        public void updateNotificationProgress(int progress)
        {
            if (notification == null)
            {
                // Without an existing notification, one is built with the pause action showing, as
                // at download start.
                notification = getNotification(false);
            }

            Context context = AttemperApp.getContext();
            // Progress bar and text ids are looked up by name, set on the notification's content
            // view, and then re-posted under the same id so the view updates in place.
            int progress_bar_id = context.getResources().getIdentifier("spider_noti_progress_bar", "id", context.getPackageName());
            int progress_text_id = context.getResources().getIdentifier("spider_noti_progress_text", "id", context.getPackageName());

            notification.contentView.setProgressBar(progress_bar_id, 100, progress, false);
            notification.contentView.setTextViewText(progress_text_id, progress + "%");

            mgr.notify(NOTIFICATION_UPGRADE, notification);
        }
    }

    //打开体验版
    public void openWebView(String url) {
        try {
            // The URL is wrapped as a JSON object under "url", encoded as UTF-8 and sent as the
            // params query of a scheme; any failure, including JSON or encoding errors, is only
            // logged.
            JSONObject jo = new JSONObject();
            jo.put("url", url);
            Bundle bundle = new Bundle();
            SchemeDispatcher.sendScheme(this, "http://browser.example/get/default?params=" + URLEncoder.encode(jo.toString(), "utf-8"), bundle);
        } catch (Exception e) {
            QLog.e(e);
        }
    }
}
