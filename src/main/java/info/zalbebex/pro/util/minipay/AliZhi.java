package info.zalbebex.pro.util.minipay;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import info.zalbebex.pro.util.EmptyUtil;
import info.zalbebex.pro.util.ToastComponent;

/**
 * Opens a transfer in the Alipay app. Nothing is paid here: the user completes (or drops) the
 * payment in Alipay, and membership still comes only from the server.
 */
public class AliZhi {

    /**
     * Opens Alipay on the payment code link (e.g. an Alipay QR code URL) given as account.
     */
    public static void openPayment(Activity activity, String account) {
        if (EmptyUtil.isEmpty(account)) {
            ToastComponent.showError("收款账号未配置");
            return;
        }
        Uri uri = Uri.parse("alipays://platformapi/startapp?saId=10000007&qrcode=" + Uri.encode(account));
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
        } catch (Exception e) {
            e.printStackTrace();
            ToastComponent.showError("未安装支付宝");
        }
    }
}
