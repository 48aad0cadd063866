package info.zalbebex.pro.ui.view.floatUtil;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManager;

/**
 * Floating window added to the WindowManager as an overlay above other apps. Without the overlay
 * permission, init() opens the system page that grants it and adds nothing.
 */
class FloatPhone extends FloatView {

    private final Context context;
    private final WindowManager windowManager;
    private final WindowManager.LayoutParams layoutParams;
    /** Overlay windows need the permission; a toast window (FloatToast) does not. */
    private final boolean needsPermission;
    private View view;
    private boolean added;

    FloatPhone(Context context) {
        this(context, Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                : WindowManager.LayoutParams.TYPE_PHONE, true);
    }

    FloatPhone(Context context, int windowType, boolean needsPermission) {
        this.context = context;
        this.needsPermission = needsPermission;
        this.windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        layoutParams = new WindowManager.LayoutParams();
        layoutParams.type = windowType;
        layoutParams.format = PixelFormat.RGBA_8888;
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
        layoutParams.windowAnimations = 0;
    }

    @Override
    void setSize(int width, int height) {
        layoutParams.width = width;
        layoutParams.height = height;
    }

    @Override
    void setView(View view) {
        this.view = view;
    }

    @Override
    void setGravity(int gravity, int xOffset, int yOffset) {
        layoutParams.gravity = gravity;
        layoutParams.x = xOffset;
        layoutParams.y = yOffset;
    }

    @Override
    void init() {
        if (needsPermission && !Util.hasOverlayPermission(context)) {
            Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                    Uri.parse("package:" + context.getPackageName()));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                context.startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return;
        }
        windowManager.addView(view, layoutParams);
        added = true;
    }

    @Override
    void remove() {
        if (added) {
            windowManager.removeViewImmediate(view);
            added = false;
        }
    }

    @Override
    public int getX() {
        return layoutParams.x;
    }

    @Override
    public int getY() {
        return layoutParams.y;
    }

    @Override
    public void updateXY(int x, int y) {
        layoutParams.x = x;
        layoutParams.y = y;
        if (added) {
            windowManager.updateViewLayout(view, layoutParams);
        }
    }

    @Override
    void updateX(int x) {
        updateXY(x, layoutParams.y);
    }

    @Override
    public void updateSize(int width, int height) {
        setSize(width, height);
        if (added) {
            windowManager.updateViewLayout(view, layoutParams);
        }
    }
}
