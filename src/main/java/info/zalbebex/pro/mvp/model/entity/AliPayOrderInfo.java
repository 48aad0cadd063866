package info.zalbebex.pro.mvp.model.entity;

/**
 * Signed order string handed to the Alipay SDK.
 */
public class AliPayOrderInfo {
    private String info;

    public String getInfo() {
        return info;
    }
}
