package com.privenix.materialdialogs.util;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.IBinder;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.AttrRes;
import androidx.annotation.ColorInt;
import androidx.annotation.ColorRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.GravityEnum;
import com.afollestad.materialdialogs.MaterialDialog;

/**
 * 对话框工具
 * Class providing functions to assist with operations used throughout the dialogs.
 */
public class DialogUtils {
    /** Gets the color with an alpha component. */
    @ColorInt
    public static int withAlpha(@ColorInt int color, float alpha) {
        // Scales the existing alpha rather than replacing it. An opaque color at 0.40 gives
        // round(255 * 0.40) = 102; a color already at alpha 128 gives round(51.2) = 51.
        int a = Math.round(Color.alpha(color) * alpha);
        int r = Color.red(color);
        int g = Color.green(color);
        int b = Color.blue(color);
        return Color.argb(a, r, g, b);
    }

    /** Builds a ColorStateList given a default color and an enabled color. */
    public static ColorStateList buildTextColorStateList(Context context, int textColorPrimary) {
        int defaultColor = getThemeColor(context, android.R.attr.textColorPrimary);
        // A value of 0 means no color was given, so the theme's textColorPrimary is used. Fully
        // transparent black therefore cannot be requested.
        if (textColorPrimary == 0) {
            textColorPrimary = defaultColor;
        }

        // A ColorStateList uses the first matching state set. The empty set matches every state,
        // so it must stay last or the disabled entry would never apply.
        int[][] states = new int[][]{
                new int[]{-android.R.attr.state_enabled},
                new int[]{}
        };
        // Each color matches the state set at the same index. Disabled text is the primary color
        // at 40% of its alpha.
        int[] colors = new int[]{
                withAlpha(textColorPrimary, 0.40f),
                textColorPrimary
        };
        return new ColorStateList(states, colors);
    }

    /** Gets the color specified by the ID and returns the correct version based on the API level. */
    @ColorInt
    @SuppressWarnings("deprecation")
    public static int getColor(Context context, @ColorRes int resourceId) {
        return ContextCompat.getColor(context, resourceId);
    }

    /** Gets the text color to be used for disabled items. */
    @ColorInt
    public static int getDisabledTextColor(Context context) {
        // The disabled color follows the lightness of the theme text: dark text gives black and
        // light text gives white.
        @ColorInt int textColor = isDarkColor(getThemeColor(context, android.R.attr.textColorPrimary))
                ? 0xff000000
                : 0xffffffff;

        // An alpha of 0.3 on an opaque color gives round(76.5) = 77.
        return withAlpha(textColor, 0.3f);
    }

    /**
     * These numbers must match the cases in getGravity. START, and anything not listed, maps to 0.
     */
    private static int gravityToInt(GravityEnum e) {
        switch (e) {
            case CENTER:
                return 1;
            case END:
                return 2;
            default:
                return 0;
        }
    }

    /** Hides the keyboard */
    public static void hideKeyboard(@NonNull DialogInterface dialog, @NonNull MaterialDialog.Builder builder) {
        // Throws ClassCastException if the dialog is not a MaterialDialog.
        final MaterialDialog materialDialog = (MaterialDialog) dialog;
        // Dialogs without an input field leave the keyboard alone.
        if (materialDialog.getInputEditText() == null) {
            return;
        }

        InputMethodManager imm = (InputMethodManager) builder.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            IBinder windowToken = null;
            // Prefers the focused view's window token and falls back to the dialog's root view. If
            // neither is available, nothing is hidden.
            View v = materialDialog.getCurrentFocus();
            if (v != null) {
                windowToken = v.getWindowToken();
            } else if (materialDialog.getView() != null) {
                windowToken = materialDialog.getView().getWindowToken();
            }
            if (windowToken != null) {
                imm.hideSoftInputFromWindow(windowToken, 0);
            }
        }
    }

    public static boolean isDarkColor(@ColorInt int color) {
        // Weighted brightness with red 0.299, green 0.587 and blue 0.114; alpha is ignored. Pure
        // red gives 1 - 0.299 = 0.701, so it is dark. Gray 128 gives about 0.498, so it is light.
        return 1 - (0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color)) / 255 >= 0.5;
    }

    /** Returns true if the object is contained in the array. */
    public static <T> boolean contains(@NonNull T object, @Nullable T[] array) {
        // A null or empty array never contains anything.
        if (array != null && array.length != 0) {
            for (T curObj : array) {
                // equals is called on each array element, so elements must be non-null.
                if (curObj.equals(object)) {
                    return true;
                }
            }
            return false;
        }
        return false;
    }

    /** Gets the specified color from a ColorStateList given the enabled and disabled states. */
    public static ColorStateList getColorStateList(Context context, @AttrRes int attr, ColorStateList defaultValue) {
        // Every TypedArray here is recycled in a finally block, so it is returned even when a
        // lookup throws.
        TypedArray a = context.getTheme().obtainStyledAttributes(new int[]{attr});
        try {
            final TypedValue tv = a.peekValue(0);
            if (tv != null) {
                // A plain color value is expanded into an enabled/disabled pair. A color of 0
                // falls back to the theme's primary text color.
                if (tv.type >= TypedValue.TYPE_FIRST_COLOR_INT &&
                        tv.type <= TypedValue.TYPE_LAST_COLOR_INT) {
                    return buildTextColorStateList(context, tv.data);
                }
                // Anything else is read as a color state list resource. If that cannot be read,
                // defaultValue is returned.
                final ColorStateList csl = a.getColorStateList(0);
                if (csl != null) return csl;
            }
            return defaultValue;
        } finally {
            a.recycle();
        }
    }

    /** Gets a boolean from the specified attr. */
    public static boolean getBoolean(Context context, @AttrRes int attr) {
        return getBoolean(context, attr, false);
    }

    /** Gets a boolean from the specified attr with a fallback. */
    public static boolean getBoolean(Context context, @AttrRes int attr, boolean defaultValue) {
        TypedArray a = context.getTheme().obtainStyledAttributes(new int[]{attr});
        try {
            return a.getBoolean(0, defaultValue);
        } finally {
            a.recycle();
        }
    }

    /** Gets the specified color from the attr. */
    @ColorInt
    public static int getThemeColor(Context context, @AttrRes int attr) {
        return getThemeColor(context, attr, 0);
    }

    /** Gets the specified color from the attr with a fallback. */
    @ColorInt
    public static int getThemeColor(Context context, @AttrRes int attr, int defaultValue) {
        TypedArray a = context.getTheme().obtainStyledAttributes(new int[]{attr});
        try {
            return a.getColor(0, defaultValue);
        } finally {
            a.recycle();
        }
    }

    /** Gets the dimension pixel size specified by the attr. */
    public static int getDimensionPixelSize(Context context, @AttrRes int attr) {
        // -1 is returned when the attribute does not resolve to a dimension.
        return getDimensionPixelSize(context, attr, -1);
    }

    /** Gets the dimension pixel size specified by the attr with a fallback. */
    private static int getDimensionPixelSize(Context context, @AttrRes int attr, int defaultValue) {
        TypedArray a = context.getTheme().obtainStyledAttributes(new int[]{attr});
        try {
            return a.getDimensionPixelSize(0, defaultValue);
        } finally {
            a.recycle();
        }
    }

    /** Gets the drawable specified in the attr. */
    public static Drawable getDrawable(Context context, @AttrRes int attr) {
        return getDrawable(context, attr, null);
    }

    /** Gets the drawable specified in the attr with a fallback. */
    private static Drawable getDrawable(Context context, @AttrRes int attr, Drawable defaultValue) {
        TypedArray a = context.getTheme().obtainStyledAttributes(new int[]{attr});
        try {
            final Drawable result = a.getDrawable(0);
            if (result != null) {
                return result;
            }
            return defaultValue;
        } finally {
            a.recycle();
        }
    }

    /** Gets the gravity enum from the attr. */
    public static GravityEnum getGravity(Context context, @AttrRes int attr, GravityEnum defaultTo) {
        TypedArray a = context.getTheme().obtainStyledAttributes(new int[]{attr});
        try {
            GravityEnum result;
            // When the attribute is absent, defaultTo is round-tripped through gravityToInt.
            switch (a.getInt(0, gravityToInt(defaultTo))) {
                // Unknown values fall through to START.
                default:
                case 0:
                    result = GravityEnum.START;
                    break;
                case 1:
                    result = GravityEnum.CENTER;
                    break;
                case 2:
                    result = GravityEnum.END;
                    break;
            }
            return result;
        } finally {
            a.recycle();
        }
    }

    /** Gets a string from the specified attr. */
    public static String getThemeString(Context context, @AttrRes int attr) {
        final TypedValue action = new TypedValue();
        // References are followed. The result is null when the attribute is missing or does not
        // hold a string.
        context.getTheme().resolveAttribute(attr, action, true);
        return (String) action.string;
    }

    /** Sets the background drawable of the view. */
    public static void setBackground(View view, Drawable backgroundDrawable) {
        view.setBackground(backgroundDrawable);
    }

    /** Shows the keyboard */
    public static void showKeyboard(@NonNull DialogInterface dialog, @NonNull final MaterialDialog.Builder builder) {
        final MaterialDialog materialDialog = (MaterialDialog) dialog;
        if (materialDialog.getInputEditText() == null) {
            return;
        }

        // Posted to the field's queue, so focus and the keyboard request run after the current
        // setup pass rather than immediately.
        materialDialog.getInputEditText().post(new Runnable() {
            @Override
            public void run() {
                materialDialog.getInputEditText().requestFocus();
                InputMethodManager imm = (InputMethodManager) builder.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    // An implicit request, which the system may choose not to act on.
                    imm.showSoftInput(materialDialog.getInputEditText(), InputMethodManager.SHOW_IMPLICIT);
                }
            }
        });
    }

    /**
     * Builds the list view for Builder.customView(view, false). The library's Builder.adapter()
     * takes the support library's RecyclerView, so an AndroidX adapter goes in as a custom view.
     * A non-null content is shown above the list, where the library's list dialogs show it.
     */
    public static View listView(Context context, @Nullable CharSequence content,
                                RecyclerView.Adapter<?> adapter, RecyclerView.LayoutManager layoutManager) {
        RecyclerView recyclerView = new RecyclerView(context);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        if (content == null) {
            return recyclerView;
        }
        int margin = context.getResources().getDimensionPixelSize(com.afollestad.materialdialogs.R.dimen.md_dialog_frame_margin);
        int padding = context.getResources().getDimensionPixelSize(com.afollestad.materialdialogs.R.dimen.md_content_padding_top);
        TextView contentView = new TextView(context);
        contentView.setPadding(margin, padding, margin, padding);
        contentView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(com.afollestad.materialdialogs.R.dimen.md_content_textsize));
        contentView.setText(content);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(contentView);
        layout.addView(recyclerView);
        return layout;
    }

    /** The list of a dialog whose custom view was built by listView. */
    public static RecyclerView getRecyclerView(MaterialDialog dialog) {
        View view = dialog.getCustomView();
        return view instanceof RecyclerView ? (RecyclerView) view : (RecyclerView) ((ViewGroup) view).getChildAt(1);
    }
}
