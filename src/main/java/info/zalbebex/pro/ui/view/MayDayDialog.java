/*
 * Promotional dialog with a fixed membership offer text, a close button and an activate button.
 * onCreate builds the text, bolds and colors the price inside the "¥18/月" phrase in orange, and
 * wires both buttons. Activate calls the optional OnActivateListener before dismissing; close only
 * dismisses.
 */
package info.zalbebex.pro.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import info.zalbebex.pro.R;

public class MayDayDialog extends Dialog {
    /**
     * Callback for the activate button; when null, the click only dismisses.
     */
    private OnActivateListener listener;

    /**
     * Protected, so outside this package only subclasses can construct the dialog.
     */
    protected MayDayDialog(Context context) {
        super(context);
    }

    public interface OnActivateListener {
        void onActivate();
    }

    private void onCloseClicked(View v) {
        dismiss();
    }

    private void onActivateClicked(View v) {
        if (listener != null) {
            listener.onActivate();
        }
        dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView; Android rejects requesting a window feature after
        // content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_vip_activity);

        if (getWindow() != null) {
            // A transparent window background lets the layout draw its own shape without the
            // default dialog frame.
            getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        }

        ImageView btnClose = findViewById(R.id.btn_close);
        TextView tvContent = findViewById(R.id.tv_content);
        Button btnActivate = findViewById(R.id.btn_activate);

        // 使用 SpannableString 来高亮显示"¥18"
        SpannableString spannableString = new SpannableString(
            "五一劳动节特别活动开始啦！\n\n"
            + "即日起至5月7日，开通会员享受以下特权：\n"
            + "• 所有动漫内容无限观看\n"
            + "• 新番提前观看特权\n"
            + "• 高清画质无广告\n\n"
            + "现在开通还可享受限时折扣，原价¥30/月，现在仅需¥18/月！");

        // Searches for the whole "¥18/月" phrase but spans only "¥18", i.e. three characters from
        // priceStart. The text must contain the phrase, otherwise indexOf gives -1 and setSpan
        // receives a negative start.
        int priceStart = spannableString.toString().indexOf("¥18/月");
        int priceEnd = priceStart + "¥18".length();
        //颜色
        spannableString.setSpan(
                new ForegroundColorSpan(ContextCompat.getColor(getContext(), android.R.color.holo_orange_light)),
                priceStart, priceEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        //加粗
        spannableString.setSpan(
                new StyleSpan(Typeface.BOLD),
                priceStart, priceEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // Spans are set before the text is assigned, so the TextView shows them.
        tvContent.setText(spannableString);

        // Method references keep the click handling in the named methods above.
        btnClose.setOnClickListener(this::onCloseClicked);
        btnActivate.setOnClickListener(this::onActivateClicked);
    }
}
