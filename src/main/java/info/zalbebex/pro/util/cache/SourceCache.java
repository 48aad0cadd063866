/*
 * Maps a source id, usually a URL, to a display label by testing a fixed sequence of URL prefixes
 * and host sets, then falling back to locally cached site rules. It also keeps two user
 * preferences: the home tab list as Gson JSON in the default preferences, and a schedule type in
 * the separate "dataSource" store. getSourceName returns on the first check that matches, so the
 * order of its checks decides the label whenever an id satisfies more than one. isCloudDisk and
 * isDilidili are lighter predicates over the same ids. The class holds only public statics and no
 * instance state.
 */
package info.zalbebex.pro.util.cache;

import com.google.gson.reflect.TypeToken;

import info.zalbebex.pro.http.api.Api;
import info.zalbebex.pro.http.api.ApiComic;
import info.zalbebex.pro.mvp.model.webs.dynamic.LocalRuleCacheManager;
import info.zalbebex.pro.util.ApiUtils;
import info.zalbebex.pro.util.EmptyUtil;
import info.zalbebex.pro.util.HtmlParseUtils;
import info.zalbebex.pro.util.HttpParamUtil;
import info.zalbebex.pro.util.SPUtils;
import info.zalbebex.pro.util.Utils;

import java.util.List;

public class SourceCache {
    public static int sourceIndex = 0;
    /**
     * JSON array of eight labels used as the default home tab list. Its text length also serves as
     * the validity test in getHomeItems, so editing this string makes any saved list whose JSON
     * length no longer matches fall back to it.
     */
    public static String defaultHomeItems = "[\"\uD83D\uDE0A\",\"嘀哩哩\",\"樱花\",\"肥肥\",\"急速\",\"影视\",\"超清\",\"漫图\"]";

    /**
     * Example: an id that starts with Api.MX_URL and matches none of the earlier checks yields
     * "MX动漫". An id that matches nothing here and has no cached rule for its origin yields "未知".
     */
    public static String getSourceName(String id) {
        if (EmptyUtil.isEmpty(id)) {
            return "默认";
        }
        // Tested before the origin is parsed, so a failed-search marker wins over any prefix or
        // host the id may also carry.
        if (id.endsWith("search_error")) {
            return "已失效";
        }

        // Parsed once and shared by every HOSTS set check below. The prefix checks use the full id
        // instead, so a host-set source matches on any path, while a prefix source needs its exact
        // URL start.
        String origin = HttpParamUtil.getOrigin(id);
        if (id.startsWith(Api.DILIDILI_URL) || id.startsWith(Api.DILIDILI_URL_3) || id.startsWith(Api.DILIDILI_URL_2)) {
            return "嘀哩哩";
        }
        if (HtmlParseUtils.isDimiUrl(id)) {
            return "嘀咪";
        }
        if (id.startsWith(Api.ACG_URL)) {
            return "ACG";
        }
        if (Api.CHAOQING_HOSTS.contains(origin)) {
            return "超清③";
        }
        if (Api.QDM_HOSTS.contains(origin)) {
            return "超清(qdm)";
        }
        if (Api.LUMAN_HOSTS.contains(origin)) {
            return "鹿漫(较快)";
        }
        if (id.startsWith(Api.SFUN_URL)) {
            return "SFUN(较快)";
        }

        if (Api.LIBVIO_HOSTS.contains(origin)) {
            return "超清(libvio)";
        }

        if (id.startsWith(Api.MX_URL)) {
            return "MX动漫";
        }
        if (Api.CYCDM_HOSTS.contains(origin)) {
            return "超清(cycdm)";
        }
        if (Api.YD_HOSTS.contains(origin)) {
            return "超清(YD)";
        }

        if (id.startsWith(Api.MANGABZ_URL)) {
            return "漫画(mangabz)";
        }
        if (id.startsWith(Api.MANHUALA_URL)) {
            return "漫画(manhuala)";
        }
        if (id.startsWith(Api.BAOZI_URL)) {
            return "漫画(BaoZi)";
        }
        if (Api.XUANFENG_HOSTS.contains(origin)) {
            return "旋风";
        }
        if (id.startsWith(Api.DMHY_URL)) {
            return "动漫花园";
        }

        if (id.startsWith(Api.PANSOU_URL)) {
            return "盘搜";
        }
        if (id.startsWith(Api.ALIYUN_URL)) {
            return "阿里云";
        }
        if (Api.YINGHUA_HOSTS.contains(origin)) {
            return "樱花";
        }
        if (id.startsWith(Api.MANHUAWU_URL)) {
            return "漫画屋";
        }
        if (id.startsWith(Api.KUMANWU_URL)) {
            return "漫画(酷漫屋)";
        }
        if (id.startsWith(Api.BIQUG_URL)) {
            return "漫画(biqug)";
        }
        if (id.startsWith(Api.QUARK_URL) || id.startsWith(Api.QUARK_URL_2)) {
            return "夸克网盘";
        }
        if (id.startsWith(Api.XUNLEI_URL)) {
            return "迅雷云盘";
        }
        if (id.startsWith(Api.ALIYUN_DRIVE_URL) || id.startsWith(Api.ALIYUN_DRIVE_URL_2)) {
            return "阿里云盘";
        }
        if (id.startsWith(Api.BAIDU_PAN_URL)) {
            return "百度云盘";
        }
        if (id.startsWith(Api.TIANYI_URL)) {
            return "天翼网盘";
        }
        if (id.startsWith(Api.COCO_URL)) {
            return "COCO漫画";
        }
        // 需要代理
        if (id.startsWith(Api.XIGUA_URL)) {
            return "西瓜卡通(需代理)";
        }
        // 需要代理
        if (id.startsWith(Api.DINGMANHUA_URL)) {
            return "顶漫画(需代理)";
        }
        if (id.startsWith(Api.ANIME_GARDEN_URL)) {
            return "AnimeGarden";
        }
        if (id.startsWith(Api.MANHUAREN_URL)) {
            return "漫画人";
        }
        if (Api.YINGSHI_HOSTS.contains(origin)) {
            return "影视";
        }
        if (id.startsWith(Api.FLIX_URL)) {
            return "FLIX";
        }
        if (id.startsWith(Api.XIANMANHUA_URL)) {
            return "仙漫画";
        }
        if (id.startsWith(Api.YY_MANHUA_URL)) {
            return "YY漫画";
        }
        if (id.startsWith(Api.HAOMANHUA_URL)) {
            return "好漫画";
        }
        if (id.startsWith(Api.DONGMANDAN_URL)) {
            return "动漫蛋";
        }
        if (Api.JIONGCIYUAN_HOSTS.contains(origin)) {
            return "囧次元";
        }
        if (Api.FOK_HOSTS.contains(origin)) {
            return "FOK";
        }
        if (Api.JUQUANQUAN_HOSTS.contains(origin)) {
            return "剧圈圈";
        }
        // A second prefix that yields the same label as the earlier ANIME_GARDEN_URL check.
        if (id.startsWith(Api.ANIME_GARDEN_URL_2)) {
            return "AnimeGarden";
        }
        if (id.startsWith(Api.CILIXIONG_URL)) {
            return "磁力熊";
        }
        if (id.startsWith(Api.DMHY_URL_2)) {
            return "动漫花园";
        }
        // A prefix form of the label already returned for YINGHUA_HOSTS; it is only reached when
        // the origin was not in that set.
        if (id.startsWith(Api.YINGHUA_URL)) {
            return "樱花";
        }
        if (id.startsWith(Api.JISU_URL)) {
            return "极速";
        }
        if (Api.ONE_BT_HOSTS.contains(origin)) {
            return "ONE_BT";
        }
        if (id.startsWith(Api.RUMANHUA_URL)) {
            return "如漫画";
        }
        if (Api.TONGYI_HOSTS.contains(origin)) {
            return "统一";
        }
        if (id.startsWith(Api.MANHUA555_URL)) {
            return "555漫画";
        }
        if (id.startsWith(Api.AFUN_URL)) {
            return "afun动漫";
        }
        if (id.startsWith(Api.XFAN_URL)) {
            return "XFAN";
        }
        if (Api.AIHANMAN_HOSTS.contains(origin)) {
            return "爱韩漫";
        }
        if (Api.HUAYUAN_HOSTS.contains(origin)) {
            return "花园";
        }
        if (Api.ACG_HOSTS.contains(origin)) {
            return "超清(acg)";
        }
        if (Api.YINGKONG_HOSTS.contains(origin)) {
            return "超清(樱空)";
        }
        if (id.startsWith(ApiUtils.tomatoComicIdPrefix)) {
            return "\uD83C\uDF45漫画";
        }
        if (Api.LAOWANG_HOSTS.contains(origin)) {
            return "老王TV";
        }
        if (Api.SHAOKAO_HOSTS.contains(origin)) {
            return "烧烤TV";
        }
        if (Api.RENREN_HOSTS.contains(origin)) {
            return "人人影视";
        }
        if (Api.GLOVE_HOSTS.contains(origin)) {
            return "超清(glove)";
        }
        if (id.startsWith("http://fan.qie/")) {
            return "番茄漫画";
        }
        if (Api.MAN2K_HOSTS.contains(origin)) {
            return "2K漫";
        }
        if (Api.BAGU_HOSTS.contains(origin)) {
            return "八古影视";
        }
        if (id.startsWith(Api.GGFAN_URL)) {
            return "GG番";
        }
        if (Api.YINGHUA_BACKUP_HOSTS.contains(origin)) {
            return "樱花备用";
        }
        if (Api.YINGHUAWANG_HOSTS.contains(origin)) {
            return "樱花王";
        }
        if (Api.FANQIE_HOSTS.contains(origin)) {
            return "番茄动漫";
        }
        if (Api.FEIFEI_HOSTS.contains(origin)) {
            return "肥肥影视";
        }
        if (ApiComic.ZAIMANHUA_HOSTS.contains(origin)) {
            return "再漫画";
        }
        if (Api.MIAOCIYUAN_HOSTS.contains(origin)) {
            return "喵次元";
        }
        if (ApiComic.RIMANHUA_HOSTS.contains(origin)) {
            return "日漫画";
        }
        if (ApiComic.LABI_HOSTS.contains(origin)) {
            return  "蜡笔漫画";
        }
        // Besides host matching, the literal ids "ZY1" and "ZY2" map directly to the two
        // direct-link labels, so these checks accept ids that are not URLs. The VIP variant is
        // tested first.
        if (Api.ZHILIAN_VIP_HOSTS.contains(origin) || "ZY1".equals(id)) {
            return "直连(VIP,晚上卡)";
        }
        if (Api.ZHILIAN_HOSTS.contains(origin) || "ZY2".equals(id)) {
            return "直连(普通)";
        }
        if (Api.QIFAN_HOSTS.contains(origin)) {
            return "柒番";
        }
        if (Api.MANWA_HOSTS.contains(origin)) {
            return "漫蛙";
        }
        if (Api.MANBEN_HOSTS.contains(origin)) {
            return "漫本";
        }
        if (Api.KUKAN_HOSTS.contains(origin)) {
            return "酷看漫画";
        }
        if (Api.SEEDHUB_HOSTS.contains(origin)) {
            return "SeedHub";
        }
        if (Api.LINGDU_HOSTS.contains(origin)) {
            return "零度";
        }
        if (Api.MUTE_HOSTS.contains(origin)) {
            return "姆特";
        }
        if (Api.AOWU_HOSTS.contains(origin)) {
            return "嗷呜";
        }
        if (Api.PEIKE_HOSTS.contains(origin)) {
            return "佩可";
        }
        if (Api.OMOFUN_HOSTS.contains(origin)) {
            return "OMOFun";
        }
        // Host-set counterpart of the earlier JISU_URL prefix check; both give the same label.
        if (Api.JISU_HOSTS.contains(origin)) {
            return "极速";
        }
        if (Api.JIANDAN_HOSTS.contains(origin)) {
            return "简单";
        }
        if (Api.FENGCHE_HOSTS.contains(origin)) {
            return "风车";
        }
        if (Api.JK_HOSTS.contains(origin)) {
            return "超清(JK)";
        }
        if (Api.KANYINGSHI_HOSTS.contains(origin)) {
            return "看影视";
        }
        if (Api.XM_HOSTS.contains(origin)) {
            return "超清(XM)";
        }
        if (Api.CHAOQING_4K_HOSTS.contains(origin)) {
            return "超清(4K)";
        }
        // Rule-defined sites are looked up by origin only after every built-in check fails, so a
        // built-in host shadows a cached rule for the same domain. A lookup exception is printed
        // and the method falls through to "未知".
        try {
            String siteNameByDomain = LocalRuleCacheManager.getInstance().getSiteNameByDomain(origin);
            if (EmptyUtil.isNotEmpty(siteNameByDomain)){
                return siteNameByDomain;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "未知";
    }

    public static boolean isDilidili(String id) {
        // Substring match anywhere in the id, which is broader than the DILIDILI_URL prefix checks
        // in getSourceName. A null id throws NullPointerException.
        return id.contains("dilidili");
    }

    public static void setHomeItems(List<String> items) {
        // Saved as Gson JSON under "homeItems" in the default preferences. getHomeItems only
        // returns this list if its JSON text has the same length as defaultHomeItems.
        SPUtils.getDefault().putString("homeItems", Utils.getGson().toJson(items));
    }

    public static List<String> getHomeItems() {
        String homeItems = SPUtils.getDefault().getString("homeItems", defaultHomeItems);
        // a stored list whose length differs from the default is replaced by the default
        String items = homeItems.length() != defaultHomeItems.length() ? defaultHomeItems : homeItems;
        return Utils.getGson().fromJson(items, new TypeToken<List<String>>() {
        }.getType());
    }

    public static String getScheduleType() {
        // Kept in the "dataSource" preference file, not the default one used by the other settings
        // here. Returns "超清" when never set.
        return SPUtils.getInstance("dataSource").getString("SCHEDULE_TYPE", "超清");
    }

    public static void setScheduleType(String type) {
        SPUtils.getInstance("dataSource").putString("SCHEDULE_TYPE", type);
    }

    /**
     * Tests only the seven drive prefixes listed; id must be non-null.
     */
    public static boolean isCloudDisk(String id) {
        // These are the same seven prefixes for which getSourceName returns a cloud-drive label,
        // so a new drive source has to be added in both places.
        return id.startsWith(Api.QUARK_URL) || id.startsWith(Api.QUARK_URL_2) || id.startsWith(Api.ALIYUN_DRIVE_URL) || id.startsWith(Api.ALIYUN_DRIVE_URL_2) || id.startsWith(Api.XUNLEI_URL) || id.startsWith(Api.BAIDU_PAN_URL) ||
                id.startsWith(Api.TIANYI_URL);
    }
}
