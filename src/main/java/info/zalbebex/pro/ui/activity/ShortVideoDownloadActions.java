/*
 * Handles the choices in the short-video download dialog for one video URL. Every action first
 * dismisses the activity's current dialog controller, if there is one. It then opens login, spends
 * score for a direct download, loads a reward video whose verified reward saves the file, or just
 * closes the dialog.
 */
package info.zalbebex.pro.ui.activity;

import android.content.Intent;

import info.zalbebex.pro.Constants;
import info.zalbebex.pro.ui.compose.DownloadDialogActions;
import info.zalbebex.pro.util.ToastComponent;
import info.zalbebex.pro.util.TxAdUtils;

class ShortVideoDownloadActions implements DownloadDialogActions {

    final ShortVideoHomeActivity activity;
    final String url;

    ShortVideoDownloadActions(ShortVideoHomeActivity activity, String url) {
        this.activity = activity;
        this.url = url;
    }

    @Override
    public void onLogin() {
        // 取消展示
        if (ShortVideoHomeActivity.getDialogController(activity) != null) {
            ShortVideoHomeActivity.getDialogController(activity).dismiss();
        }
        activity.startActivity(new Intent(activity, LoginActivity.class));
    }

    @Override
    public void onPayDownload() {
        // 取消展示
        if (ShortVideoHomeActivity.getDialogController(activity) != null) {
            ShortVideoHomeActivity.getDialogController(activity).dismiss();
        }
        // The cost of 20 matches the cost shown in the LoggedIn dialog state built in
        // downloadVideo.
        ShortVideoHomeActivity.startDownloadWithScore(activity, 20, "DOWNLOAD_SHORT_VIDEO", url);
    }

    @Override
    public void onWatchAd() {
        // 取消展示
        if (ShortVideoHomeActivity.getDialogController(activity) != null) {
            ShortVideoHomeActivity.getDialogController(activity).dismiss();
        }
        ToastComponent.showInfo("加载中, 请稍等...");
        // Passing this lets the listener reach the activity and URL once the reward is verified.
        TxAdUtils.loadRewardVideo(activity, Constants.REWARD_VIDEO_AD_ID, null, new ShortVideoAdListener(this), null);
    }

    @Override
    public void onDismiss() {
        // 取消展示
        if (ShortVideoHomeActivity.getDialogController(activity) != null) {
            ShortVideoHomeActivity.getDialogController(activity).dismiss();
        }
    }

}
