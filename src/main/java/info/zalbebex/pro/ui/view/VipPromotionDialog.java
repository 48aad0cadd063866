/*
 * Shows a promotion dialog built from a DiscountInfo. It displays the discount's name and title
 * and one row per description, with buttons to close, open the pay page, copy a text to the
 * clipboard, and toggle a do-not-remind option. The constructor only stores its arguments.
 * onCreate configures the window, inflates the layout, fills the views in initViews and only then
 * binds the clicks, because both steps need the views that setContentView creates. The
 * do-not-remind choice is written straight to SettingCache under the discount's id.
 */
package info.zalbebex.pro.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import info.zalbebex.pro.R;
import info.zalbebex.pro.mvp.model.entity.DiscountInfo;
import info.zalbebex.pro.util.ScreenUtils;
import info.zalbebex.pro.util.SizeUtils;
import info.zalbebex.pro.util.ToastComponent;
import info.zalbebex.pro.util.UIHelper;
import info.zalbebex.pro.util.cache.SettingCache;

public class VipPromotionDialog extends Dialog {
    private Context context;
    private OnDialogButtonClickListener listener;
    private DiscountInfo discountInfo;
    /**
     * Starts false every time the dialog is created and mirrors the checkbox; it is only toggled
     * by clicks.
     */
    private boolean noRemind = false;
    private TextView nameText;
    private TextView nameSubText;
    private TextView titleText;
    private LinearLayout descLayout;
    private LinearLayout contentLayout;
    private ScrollView contentScroll;
    private View dialogContainer;
    private CheckBox noRemindCheckBox;
    /**
     * Called when the activate button is tapped, before the pay page opens.
     */
    public interface OnDialogButtonClickListener {
        void onButtonClick();
    }

    public VipPromotionDialog(Context context, DiscountInfo discountInfo, OnDialogButtonClickListener listener) {
        super(context);
        this.context = context;
        this.listener = listener;
        this.discountInfo = discountInfo;
    }

    private void initViews() {
        noRemindCheckBox = findViewById(R.id.checkbox_no_remind);
        nameText = findViewById(R.id.tv_name);
        nameSubText = findViewById(R.id.tv_name2);
        titleText = findViewById(R.id.tv_title);
        descLayout = findViewById(R.id.ll_desc);
        contentLayout = findViewById(R.id.ll_content);
        contentScroll = findViewById(R.id.sv_content);

        nameText.setText(discountInfo.getName());
        nameSubText.setText(discountInfo.getName() + "限时活动");
        titleText.setText(discountInfo.getTitle());
        // Adds one inflated row per description, in list order. Inflating with a null parent drops
        // the row layout's own layout_ attributes, so descLayout's defaults apply.
        for(String desc : discountInfo.getDescList()) {
            View v = getLayoutInflater().inflate(R.layout.layout_vip_desc_item, null);
            TextView textView = v.findViewById(R.id.tv_desc);
            textView.setText(desc);
            descLayout.addView(v);
        }
        // 确保在布局完成后调整高度
        contentLayout.post(this::adjustScrollHeight);
    }

    /**
     * Posted from initViews so it runs after a layout pass, when the measured height is valid. It
     * caps the scroll area at a third of the screen height: on a 2400px screen, content measuring
     * 1000 gets 800 and scrolls, while content of 600 wraps. The cast requires the ScrollView's
     * parent to be a LinearLayout.
     */
    private void adjustScrollHeight() {
        if(null == contentScroll) {
            return;
        }
        // 获取ScrollView的布局参数
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) contentScroll.getLayoutParams();
        // 读取content_layout的测量高度
        if (contentLayout.getMeasuredHeight() > ScreenUtils.getScreenHeight() / 3) {
            // 设置最大高度为屏幕高度的1/3
            layoutParams.height = ScreenUtils.getScreenHeight() / 3;
            contentScroll.setLayoutParams(layoutParams);
        }else {
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            contentScroll.setLayoutParams(layoutParams);
        }
    }

    private void onCloseClick(View view) {
        dismiss();
    }

    private void onActivateClick(View view) {
        // The listener is optional; the pay page opens whether or not one was given.
        if(null != listener) {
            listener.onButtonClick();
        }
        UIHelper.openPayPage(getContext());
    }

    private void onCopyClick(View view) {
        UIHelper.copyToClipboard(discountInfo.getCopy());
        ToastComponent.showSuccess("公众号已复制, 请到微信中搜索关注即可获取");
    }

    private void onNoRemindClick(View view) {
        this.noRemind = !this.noRemind;
        // The stored flag is the inverse of the checkbox: checking do-not-remind writes false, and
        // unchecking writes true.
        SettingCache.setSettingFlag(discountInfo.getId(), !this.noRemind);
        updateCheckBox();
    }

    private void bindClickListeners() {
        findViewById(R.id.close_btn).setOnClickListener(this::onCloseClick);
        findViewById(R.id.btn_activate).setOnClickListener(this::onActivateClick);
        findViewById(R.id.btn_copy).setOnClickListener(this::onCopyClick);
        findViewById(R.id.checkbox_no_remind).setOnClickListener(this::onNoRemindClick);
    }

    /**
     * The checked look comes from swapping the background drawable, not from the CheckBox's own
     * checked state.
     */
    private void updateCheckBox() {
        if(this.noRemind) {
            noRemindCheckBox.setBackgroundResource(R.drawable.custom_checkbox_checked);
        }else {
            noRemindCheckBox.setBackgroundResource(R.drawable.custom_checkbox);
        }
    }

    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 去除标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // 设置动画样式
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // Applies the dialog's own enter and exit animations to the window.
        lp.windowAnimations = R.style.VipDialogAnimation;
        getWindow().setAttributes(lp);
        
        // 设置窗口背景为透明
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        
        // 创建主容器
        View rootView = LayoutInflater.from(context).inflate(R.layout.dialog_vip_promotion, null);
        dialogContainer = rootView.findViewById(R.id.dialog_container);
        
        // 设置对话框内容
        setContentView(rootView);
        
        // 设置对话框尺寸
        getWindow().setLayout(ScreenUtils.getScreenWidth() - SizeUtils.dp2px(50), WindowManager.LayoutParams.WRAP_CONTENT);

        // Runs after setContentView so that findViewById can resolve the layout's views.
        initViews();

        bindClickListeners();
    }

}
