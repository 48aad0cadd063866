/*
 * Shows the user's invite code and invite statistics, loaded once from UserService into shareInfo
 * after creation. A failed load fills the views with placeholders instead. Buttons copy the code,
 * or open a bottom sheet for a poster, a poster screen, or a system text share. The poster dialog
 * is cached together with the shareInfo it was built from, and rebuilt when the loaded info
 * replaces it. Both the sheet and the dialog are released in onDestroy.
 */
package info.zalbebex.pro.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.qmuiteam.qmui.widget.dialog.QMUIBottomSheet;
import com.privenix.core.http.cases.base.UseCase;
import com.privenix.core.utils.ReleaseUtils;

import info.zalbebex.pro.R;
import info.zalbebex.pro.http.api.service.UserService;
import info.zalbebex.pro.init.BaseObserve;
import info.zalbebex.pro.init.DiBaseActivity;
import info.zalbebex.pro.mvp.model.entity.ShareInfo;
import info.zalbebex.pro.ui.view.SharePosterDialog;
import info.zalbebex.pro.util.EmptyUtil;
import info.zalbebex.pro.util.ToastComponent;
import info.zalbebex.pro.util.UIHelper;

/**
 * 邀请分享
 *
 */
public class ShareActivity extends DiBaseActivity {
    @BindView(R.id.view_top)
    View view_top;
    @BindView(R.id.tvInviteCode)
    TextView tvInviteCode;
    @BindView(R.id.tvInviteCount)
    TextView tvInviteCount;
    @BindView(R.id.tvPendingCount)
    TextView tvPendingCount;
    @BindView(R.id.tvTotalPoints)
    TextView tvTotalPoints;
    @BindView(R.id.tvPendingPoints)
    TextView tvPendingPoints;

    /**
     * Starts as an empty object so the click handlers can read it before the server responds, or
     * after an error, without a null check.
     */
    ShareInfo shareInfo = new ShareInfo();

    @Override
    protected int getLayoutId(Bundle savedInstanceState) {
        return R.layout.activity_share;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {

    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        // view_top is only made visible when UIHelper.applyDeviceWorkaround() returns true;
        // otherwise it keeps its layout visibility.
        if (UIHelper.applyDeviceWorkaround())
            view_top.setVisibility(View.VISIBLE);
    }

    @Override
    protected void afterCreate() {
        UseCase.get(UserService.class).getInviteInfo().compose(this.bindToLifecycle())
                .subscribe(new BaseObserve<ShareInfo>() {
                    @Override
                    public void onNext(ShareInfo s) {
                        shareInfo = s;
                        // An empty share code is treated as not logged in, and the code view shows
                        // a login prompt instead.
                        tvInviteCode.setText(EmptyUtil.isEmpty(s.getShareCode()) ? "请先登录!" : s.getShareCode());
                        // Appending "" converts the counts to strings. Passing a bare int to
                        // setText would be taken as a string resource id.
                        tvInviteCount.setText(s.getInvitedCount() + "");
                        tvPendingCount.setText(s.getPendingCount() + "");
                        tvTotalPoints.setText(s.getEarnedPoints() + "");
                        tvPendingPoints.setText(s.getPendingPoints() + "");
                    }

                    @Override
                    public void onError(Throwable t) {
                        tvInviteCode.setText("请先登录!");
                        tvInviteCount.setText("0");
                        tvPendingCount.setText("0");
                        tvTotalPoints.setText("0");
                        tvPendingPoints.setText("0");
                    }
                });
    }

    /**
     * One handler serves all three buttons and branches on the clicked view's id.
     */
    @OnClick({R.id.iv_back, R.id.btnCopyCode, R.id.btnMainShare})
    void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                onBackPressed();
                break;
            case R.id.btnCopyCode:
                if (EmptyUtil.isEmpty(shareInfo.getShareCode())) {
                    ToastComponent.showError("请先登录获取专属邀请码!");
                } else {
                    UIHelper.copyToClipboard(shareInfo.getShareCode());
                    ToastComponent.showSuccess("专属邀请码已复制!");
                }
                break;
            case R.id.btnMainShare:
                // The sheet is built on first use and reused, so its listener and items are
                // created only once.
                if (shareSheet == null)
                    shareSheet = new QMUIBottomSheet.BottomGridSheetBuilder(this)
                            .addItem(R.drawable.icon_share_post, "分享海报", 0, 0)
                            .addItem(R.drawable.icon_share_post, "动漫展馆", 1, 0)
                            .addItem(R.drawable.icon_more_operation_share_moment, "系统分享", 2, 0)
                            .setOnSheetItemClickListener(this::onShareOptionClick)
                            .build();
                shareSheet.show();
                break;
        }
    }

    private void onShareOptionClick(QMUIBottomSheet sheet, View itemView) {
        sheet.dismiss();
        // The tag is the 0, 1 or 2 given when the items were added. Any other value falls through
        // to the system-share branch.
        int position = (Integer) itemView.getTag();
        if (position == 0) {
            // The comparison is by reference: a dialog built from the initial empty ShareInfo is
            // released and discarded once the network response has replaced shareInfo.
            if (posterDialog != null && posterShareInfo != shareInfo) {
                posterDialog.releasePoster();
                posterDialog = null;
            }
            if (posterDialog == null) {
                // Built with the share info as it was at that moment, and rebuilt once shareInfo
                // has been replaced.
                posterDialog = new SharePosterDialog(this, shareInfo.getPosts(), shareInfo.getShareCode(), shareInfo.getShareUrl());
                posterShareInfo = shareInfo;
            }
            posterDialog.show();
        } else if(position == 1){
            Intent intent = new Intent(this, PosterActivity.class);
            startActivity(intent);
        } else  {
            // The share text is followed by a line break and the share URL; with the default
            // ShareInfo the URL may be empty.
            UIHelper.shareText(this, "嗨，这个软件可以看全网免费动漫，现在注册还可获得100积分 \n" + shareInfo.getShareUrl());
        }

    }

    /**
     * Created lazily in onClick; it can still be null at onDestroy if the share button was never
     * pressed.
     */
    QMUIBottomSheet shareSheet;
    SharePosterDialog posterDialog = null;
    /**
     * Records which ShareInfo instance posterDialog was built from, for the identity check above.
     */
    private ShareInfo posterShareInfo = null;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (posterDialog != null) {
            // The poster is released explicitly before the generic release call, which also
            // receives the dialog.
            posterDialog.releasePoster();
        }
        ReleaseUtils.release(shareSheet, posterDialog);
    }

}
