/*
 * Lets the user decorate a captured video frame before saving it. A full-screen dialog shows a
 * preview, and two toggle buttons add a play-info caption and a share QR code. Each toggle
 * recomposes the preview from the untouched original through composeScreenshot. Save passes the
 * current composite to SharePosterDialog.savePoster and closes. Showing the dialog pauses
 * GSYVideoManager playback; dismissing it resumes playback and recycles both bitmaps, so the
 * bitmap given to the constructor cannot be drawn after dismissal.
 */
package info.zalbebex.pro.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.shuyu.gsyvideoplayer.GSYVideoManager;

import info.zalbebex.pro.R;
import info.zalbebex.pro.util.EmptyUtil;
import info.zalbebex.pro.util.SharePosterUtils;
import info.zalbebex.pro.util.ToastComponent;
import info.zalbebex.pro.util.cache.UserCache;

public class ScreenshotEditDialog extends Dialog {
    private Bitmap originalBitmap;
    /**
     * The same object as originalBitmap until an overlay is switched on.
     */
    private Bitmap currentBitmap;
    boolean showInfo = false;
    boolean showQr = false;

    String title;
    String episodeName;
    String playTime;
    String detail;
    String shareUrl;

    public ScreenshotEditDialog(@NonNull Context context,
                                Bitmap orig,
                                String title,
                                String ep,
                                String playTime,
                                String detail,
                                String shareUrl) {
        super(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        this.originalBitmap = orig;
        this.currentBitmap = orig;
        this.title = title;
        this.episodeName = ep;
        this.playTime = playTime;
        this.detail = detail;
        this.shareUrl = shareUrl;
        // The views are built here in the constructor, so they exist before show.
        setupViews();
    }

    /**
     * 合成画面
     */
    public static Bitmap composeScreenshot(Bitmap orig, boolean info, String title, String ep, String playTime, boolean qr, String shareUrl) {
        // With both overlays off, the input bitmap itself comes back. Otherwise the frame is drawn
        // into a new ARGB_8888 bitmap of the same size and the overlays go on top.
        if (!info && !qr) return orig;
        int w = orig.getWidth(), h = orig.getHeight();
        Bitmap canvasBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas cv = new Canvas(canvasBitmap);
        cv.drawBitmap(orig, 0, 0, null);

        // 信息叠加
        if (info) {
            // Two left-aligned lines at x=40: play time on a baseline 60 px above the bottom, and
            // the bold title plus episode 55 px higher. For a 1080 px tall frame that gives
            // baselines 965 and 1020.
            float baseY = h - 60f;
            TextPaint titlePaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
            titlePaint.setColor(Color.WHITE);
            titlePaint.setTextSize(48f);
            titlePaint.setFakeBoldText(true);
            titlePaint.setShadowLayer(8.0f, 0, 4, Color.parseColor("#E6000000"));
            String barText = title + "  " + ep;
            // The title line is cut with an ellipsis at 60% of the width, for example 1152 px on a
            // 1920 px frame.
            CharSequence ellipsized = TextUtils.ellipsize(barText, titlePaint, w * 0.6f, TextUtils.TruncateAt.END);
            cv.drawText(ellipsized.toString(), 40, baseY - 55, titlePaint);

            Paint tp = new Paint(Paint.ANTI_ALIAS_FLAG);
            tp.setColor(Color.parseColor("#E0E0E0"));
            tp.setTextSize(30f);
            tp.setShadowLayer(5.0f, 0, 2, Color.parseColor("#CC000000"));
            String playTimeText = "播放时间: " + playTime;
            cv.drawText(playTimeText, 40, baseY, tp);
        }
        //qr
        if (qr && EmptyUtil.isNotEmpty(shareUrl)) {
            //bottom right
            int qrSize = h / 5;
            // The panel sits 40 px from the bottom-right corner and holds a QR square one fifth of
            // the height with 40 px around it, plus 35 px for the caption. For 1920 x 1080: qrSize
            // 216, panel 296 x 331 at (1584, 709), QR at (1624, 749), caption baseline at y 995.
            int betPadding = 40;
            int bgWidth = (betPadding * 2) + qrSize;
            int bgHeight = (betPadding * 2) + qrSize + 35;
            float x = w - bgWidth - betPadding;
            float y = h - bgHeight - betPadding;

            Paint bgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            bgPaint.setColor(Color.parseColor("#77000000"));
            cv.drawRoundRect(new RectF(x, y, x + bgWidth, y + bgHeight), 24, 24, bgPaint);
            Bitmap qrBitmap = SharePosterUtils.createQrCode(shareUrl, qrSize);
            // If no QR bitmap is produced, the dark panel is still drawn, empty.
            if (qrBitmap != null) {
                float qx = x + betPadding, qy = y + betPadding;
                cv.drawBitmap(qrBitmap, qx, qy, null);
                drawCenteredText(cv, "扫码下载APP", qx + qrSize / 2f, qy + qrSize + 30);
            }
        }
        return canvasBitmap;
    }

    private static void drawCenteredText(Canvas cv, String text, float cx, float cy) {
        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
        p.setColor(Color.WHITE);
        p.setTextSize(24f);
        // CENTER alignment makes cx the horizontal midpoint; cy is the text baseline.
        p.setTextAlign(Paint.Align.CENTER);
        cv.drawText(text, cx, cy, p);
    }

    private void setupViews() {
        // The title feature has to be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_screenshot_edit);
        if (getWindow() != null) {
            // A transparent background and a full-size window let the layout cover the screen.
            getWindow().setBackgroundDrawable(new ColorDrawable(0));
            getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }

        final ImageView ivPreview = findViewById(R.id.ivScreenshotPreview);
        final TextView btnInfo = findViewById(R.id.btnToggleInfo);
        final TextView btnQR = findViewById(R.id.btnToggleQR);
        final Button btnSave = findViewById(R.id.btnSaveScreenshot);
        final ImageView btnClose = findViewById(R.id.btnClose);

        ivPreview.setImageBitmap(currentBitmap);

        btnInfo.setOnClickListener(v -> {
            onInfoToggle(btnInfo, ivPreview, v);
        });
        btnQR.setOnClickListener(v -> {
            onQrToggle(btnQR, ivPreview, v);
        });

        btnSave.setOnClickListener(v -> onSaveClick(v));
        btnClose.setOnClickListener(v -> onCloseClick(v));

        setOnDismissListener(dialog -> onDismissed(dialog));

        setOnShowListener(dialog -> onShown(dialog));
    }




    private void onInfoToggle(TextView btnInfo, ImageView ivPreview, View view) {
        // The button's selected state is the source of truth and showInfo mirrors it. Recomposing
        // from originalBitmap means overlays never stack on an earlier composite.
        boolean infoSel = !btnInfo.isSelected();
        btnInfo.setSelected(
                infoSel
        );
        this.showInfo = infoSel;
        btnInfo.setText(infoSel ? "✓ 播放信息" : "＋ 播放信息");
        refreshPreview(ivPreview, title, episodeName, playTime, shareUrl);
    }

    private void onQrToggle(TextView btnQR, ImageView ivPreview, View view) {
        boolean qrSel = !btnQR.isSelected();
        btnQR.setSelected(qrSel);
        this.showQr = qrSel;
        btnQR.setText(qrSel ? "✓ 分享二维码" : "＋ 分享二维码");
        // The hint toast appears only when the QR code is switched on, worded by login state.
        if (qrSel) {
            boolean logined = UserCache.isLoggedIn();
            ToastComponent.showSuccess(logined ? "好友扫码，双方都得积分!" : "先登录再分享，双方都得积分!");
        }
        refreshPreview(ivPreview, title, episodeName, playTime, shareUrl);
    }

    private void onSaveClick(View view) {
        // Saves what the preview shows; dismiss comes after it because the dismiss listener
        // recycles currentBitmap.
        SharePosterDialog.savePoster(getContext(), currentBitmap);
        dismiss();
    }

    private void onCloseClick(View view) {
        dismiss();
    }

    private void onDismissed(DialogInterface dialog) {
        recycleBitmaps();
        GSYVideoManager.onResume(false);
    }

    private static void onShown(DialogInterface dialog) {
        // Playback is paused while the dialog is on screen; onDismissed resumes it.
        GSYVideoManager.onPause();
    }

    private void refreshPreview(ImageView previewView, String title, String ep, String playTime, String shareUrl) {
        currentBitmap = composeScreenshot(originalBitmap, this.showInfo, title, ep, playTime, this.showQr, shareUrl);
        previewView.setImageBitmap(currentBitmap);
    }

    /**
     * 释放相关Bitmap资源
     */
    public void recycleBitmaps() {
        // When no overlay is on, currentBitmap and originalBitmap are one object; the isRecycled
        // checks keep it from being recycled twice.
        if (originalBitmap != null && !originalBitmap.isRecycled()) {
            originalBitmap.recycle();
        }
        if (currentBitmap != null && !currentBitmap.isRecycled()) {
            currentBitmap.recycle();
        }
    }
}
