/*
 * Persists payment settings in the default SPUtils store: a CAN_PAY flag that defaults to false, a
 * PayConfig saved as Gson JSON under NEW_PAY, and a price list under PRICES. getPayConfig returns
 * a built-in PayConfig whenever nothing usable is stored.
 */
package info.zalbebex.pro.util.cache;

import com.google.gson.Gson;

import info.zalbebex.pro.mvp.model.entity.PayConfig;
import info.zalbebex.pro.util.EmptyUtil;
import info.zalbebex.pro.util.SPUtils;
import info.zalbebex.pro.util.Utils;

import java.util.ArrayList;
import java.util.List;

public class PayConfigCache {

    public static boolean getCanPay()
    {
        return SPUtils.getDefault().getBoolean("CAN_PAY", false);
    }

    public static PayConfig getPayConfig()
    {
        String string = SPUtils.getDefault().getString("NEW_PAY");

        // An empty value and JSON that Gson cannot parse both fall through to the built-in config
        // below, so a corrupt entry never reaches the caller as an exception.
        if(EmptyUtil.isNotEmpty(string))
        {
            try {
                return new Gson().fromJson(string, PayConfig.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        PayConfig payConfig = new PayConfig();

        // The fallback prices are 78, 35 and 15, in that order, and they are the only field set on
        // the new PayConfig.
        payConfig.setPrices(new ArrayList<Integer>(){
            {
                add(78);
                add(35);
                add(15);
            }
        });
        return payConfig;
    }

    public static void setPrices(List<String> prices)
    {
        // When EmptyUtil reports the list empty, nothing is written and the earlier PRICES value
        // stays. This key is separate from the NEW_PAY JSON that getPayConfig reads.
        if(EmptyUtil.isEmpty(prices))
            return;

        String string = Utils.getGson().toJson(prices);
        SPUtils.getDefault().putString("PRICES",string);
    }


    public static void setCanPay(boolean b)
    {
        SPUtils.getDefault().putBoolean("CAN_PAY", b);
    }

    public static void setPayConfig(PayConfig o)
    {
        SPUtils.getDefault().putString("NEW_PAY", new Gson().toJson(o));
    }
}
