package info.zalbebex.pro.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import androidx.core.content.ContextCompat;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbiz.OpenWebview;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import info.zalbebex.pro.Constants;
import info.zalbebex.pro.R;
import info.zalbebex.pro.util.cache.UserCache;

import java.io.ByteArrayOutputStream;

/**
 * 微信开放接口
 */

public class WxUtils {
    static WxUtils instance;
    /**
     * IWXAPI 是第三方app和微信通信的openapi接口
     */
    private IWXAPI api;

    /**
     * 将该app注册到微信
     */
    private BroadcastReceiver appRegisterReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // 将应用的appId注册到微信
            api.registerApp("YOUR_WX_APP_ID");
            //建议动态监听微信启动广播进行注册到微信
        }
    };

    /**
     * 把Bitmap变成byte数组，以便发送
     */
    static byte[] bitmapToThumbBytes(Bitmap bitmap, boolean needScale) {
        if(null == bitmap){
            bitmap = BitmapFactory.decodeResource(Utils.getContext().getResources(), R.drawable.logo);
        }

        Bitmap newBitmap = bitmap;
        if (needScale) {
            int thumbWidth = 150;
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            if (width > height) {
                height = (thumbWidth * height / width);
                width = thumbWidth;
            } else {
                width = (thumbWidth * width / height);
                height = thumbWidth;
            }
            newBitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
        }
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        newBitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        byte[] byteArray = baos.toByteArray();
        try {
            baos.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (!bitmap.isRecycled()) {
                bitmap.recycle();
            }
            if (!newBitmap.isRecycled()) {
                newBitmap.recycle();
            }
        }
        return byteArray;
    }

    private String buildTransaction(final String type) {
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    /**
     * 为了保证对象只实例化一次
     */
    public static WxUtils getInstance() {
        if (null == instance) {
            synchronized (WxUtils.class) {
                if (null == instance) {
                    instance = new WxUtils();
                }
            }
        }
        return instance;
    }

    /**
     * @param baseReq 向微信发送的请求
     */
    private void sendRequest(BaseReq baseReq) {
        /**获取微信分享的接口实例*/
        if(null == api){
            init(Utils.getContext());
        }
        /**向微信发送请求*/
        api.sendReq(baseReq);
    }
    public boolean isWxInstalled(){
        if(api == null){
            return false;
        }
        /**测试微信是否安装*/
        boolean wxInstalled = false;
        try {
            wxInstalled = api.isWXAppInstalled();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return wxInstalled;
    }

    public void launchDefaultMiniProgram(final String path) {
        launchMiniProgram("YOUR_MINI_PROGRAM_ID", path);
    }

    public void launchMiniProgram(final String appid, String path) {
        WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
        req.userName = appid;//原始ID
        if (EmptyUtil.isNotEmpty(path)) {
            req.path = path;//拉起小程序页面的可带参路径，不填默认拉起小程序首页
            if (path.contains("mine")) {
                if (UserCache.isLoggedIn()) {
                    req.path += "?uid=" + UserCache.getUserId();
                }
            }

        }


        req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;// 可选打开 开发版，体验版和正式版
        /**调用api接口发送数据到微信*/
        sendRequest(req);
    }

    /**
     * Opens url in WeChat's own browser.
     */
    public void openInWx(String url) {
        OpenWebview.Req req = new OpenWebview.Req();
        req.url = url;
        sendRequest(req);
    }

    /**
     * 该方法通过BroadcastReceiver监听微信启动广播进行注册到微信
     */
    public void init(Context mContext) {
        api = WXAPIFactory.createWXAPI(mContext, "YOUR_WX_APP_ID", false);

        // 将应用注册到微信
        ContextCompat.registerReceiver(mContext, appRegisterReceiver, new IntentFilter(
                "com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP"), ContextCompat.RECEIVER_EXPORTED);
    }

    /**
     * 分享网页到微信 联系好友/微信朋友圈
     */
    public void shareWebpage(String title, String description, Bitmap bitmap, String url, int shareWay) {
        WXWebpageObject webpage = new WXWebpageObject();
        if (EmptyUtil.isEmpty(url)) {
            url = Constants.userToken;
            if (UserCache.isLoggedIn()) {
                url += "?code="+UserCache.getUserId();
            }
        }
        webpage.webpageUrl = url;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = title;
        msg.description = description;
        msg.thumbData = bitmapToThumbBytes(bitmap,true);

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("webpage");//注意，用于请求唯一标识
        req.message = msg;
        req.scene = shareWay;
        sendRequest(req);
    }

    public void release(Context context) {
        try {
            if (null != api) {
                api.unregisterApp();
            }
            if (null != appRegisterReceiver) {
                context.unregisterReceiver(appRegisterReceiver);
            }
            api = null;
            instance = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
