/*
 * Shows download progress that AtomChecker pushes through a listener. The listener is registered
 * in onCreate and cleared in finish and onBackPressed. update fills a clipped color bar and writes
 * the percentage, complete names the item, and close finishes the activity. Touch-downs outside
 * the window are consumed, so the close icon is the way to leave.
 */
package com.lantalio.atom.attemper.mupgrade;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.lantalio.asm.dispatcher.QASMDispatcher;
import com.lantalio.atom.attemper.R;
import com.lantalio.atom.attemper.utils.DownloadData;
import com.lantalio.core.basectx.activity.QActivity;
import com.lantalio.framework.utils.inject.From;
import com.lantalio.framework.utils.inject.Injector;
import com.lantalio.framework.view.listener.QOnClickListener;
import com.lantalio.upgrader.atom.AtomChecker;

public class MUpgradeActivity extends QActivity implements View.OnClickListener {

    public static final int PROGRESSBAR_MAX = 100;

    @From(R.id.atom_atte_iv_close)
    private View         ivClose;
    @From(R.id.atom_atte_iv_progress)
    private ImageView    ivProgress;
    @From(R.id.atom_atte_tv_current_download)
    private TextView     txtCurrentDownload;
    @From(R.id.remote_atom_atte_txtProgress)
    private TextView     txtProgress;
    private ClipDrawable clipDrawable;

    /**
     * The listener is kept in a field so the same instance can be registered and later replaced by
     * null. That stops the checker from calling into views of a closed activity.
     */
    private AtomChecker.ProgressListener progressListener = new AtomChecker.ProgressListener() {

        public void complete(String dataFlag) {
            txtCurrentDownload.setText("正在优化 : " + dataFlag);

        }

        public void update(String dataFlag, int percentage) {
            setImageViewProgress(percentage);
            txtProgress.setText(percentage + "%");
            txtCurrentDownload.setText("正在优化 : " + dataFlag);
        }

        public void close() {
            finish();
        }

    };

    private long getProgressByDownloadData(DownloadData downloadData) {
        long progress = 0;
        if (downloadData.getFilesize() <= 0 || downloadData.savefile.length() <= 0) {
            progress = 0;
        } else {
            // For example, 250 of 1000 bytes gives 250*100/1000 = 25. A file size of zero or less
            // returns 0 before any division happens.
            progress = downloadData.getDownloaded() * 100 / downloadData.getFilesize();
        }
        return progress;
    }

    @Override
    public void onClick(View v) {
        QASMDispatcher.dispatchVirtualMethod(this, v,
                "android.view.View$OnClickListener|onClick|[android.view.View]|void|1");
        // The close icon goes through onBackPressed so that the listener is cleared.
        if (v.equals(ivClose)) {
            onBackPressed();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.atom_atte_misc_mpgrade_page);
        Injector.inject(this);
        getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));
        Intent intent = this.getIntent();
        if (intent != null) {
            ColorDrawable colorDrawable = new ColorDrawable(0xFF00A9B9);
            // The bar is clipped from the left, so the drawable's level decides how much of the
            // bar is filled.
            clipDrawable = new ClipDrawable(colorDrawable, Gravity.LEFT, ClipDrawable.HORIZONTAL);
            txtProgress = findViewById(R.id.remote_atom_atte_txtProgress);
            ivClose.setOnClickListener(new QOnClickListener(this));
            AtomChecker.setProgressListener(progressListener);
        }
    }

    @Override
    public void onBackPressed() {
        AtomChecker.setProgressListener(null);
        super.onBackPressed();
    }

    @Override
    public void finish() {
        // Clearing the listener here as well covers the listener's close() call, not only back
        // presses.
        AtomChecker.setProgressListener(null);
        super.finish();
    }

    private void setImageViewProgress(int percentage) {
        // ClipDrawable levels run from 0 to 10000, so the percentage is scaled by 100. For
        // example, 40% gives level 4000.
        clipDrawable.setLevel(100 * percentage);
        ivProgress.setBackgroundDrawable(clipDrawable);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning true keeps the event from reaching Activity.onTouchEvent, which can finish the
        // activity on an outside touch.
        if (event.getAction() == MotionEvent.ACTION_DOWN && isOutOfBounds(this, event)) {
            return true;
        }
        return super.onTouchEvent(event);
    }

    private boolean isOutOfBounds(Activity context, MotionEvent event) {
        final int x = (int) event.getX();
        final int y = (int) event.getY();
        // The slop widens the window's bounds. With a slop of 24 and a view 600 wide, x from -24
        // to 624 still counts as inside.
        final int slop = ViewConfiguration.get(context).getScaledWindowTouchSlop();
        final View decorView = context.getWindow().getDecorView();
        return (x < -slop) || (y < -slop) || (x > (decorView.getWidth() + slop))
                || (y > (decorView.getHeight() + slop));
    }
}
