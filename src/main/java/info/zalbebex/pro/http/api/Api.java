package info.zalbebex.pro.http.api;

import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Addresses the app talks to. Every host comes from a setting: the Java system property
 * {@code zalbebex.server} names the app's API server, and {@code zalbebex.site.<name>} may point one
 * outside site elsewhere; unset sites go to the API server too. "|"-joined lists hold the origins of
 * one site. The host fields are not final: AppConfigCache.applyHosts may replace them from the config.
 */
public class Api {

    /** Origin of the app's API server, without a trailing slash. */
    public static final String SERVER = trimSlash(System.getProperty("zalbebex.server", "http://127.0.0.1:8686"));

    /** API origins tried in order by CheckNetwork; the base config may replace them. */
    public static final List<String> domainList = new ArrayList<>(List.of(SERVER));

    /** Bootstrap config: domain list and update notice. */
    public static String BASE_CONFIG_URL = SERVER + "/app";

    public static String USER_AGREEMENT = SERVER + "/agreement";
    public static String PRIVACY_AGREEMENT = SERVER + "/privacy";

    public static boolean superDownloadInstalled = false;
    public static Boolean isDevelop = Boolean.getBoolean("zalbebex.develop");
    public static Boolean redPacketEnabled = false;

    /** Folders where pictures, videos and downloads are saved; names get appended directly. */
    public static final String DOWNLOAD_ROOT = new File(Environment.getExternalStorageDirectory(), "Zalbebex").getPath();
    public static final String SAVE_DIR = DOWNLOAD_ROOT + File.separator + "Pictures" + File.separator;
    public static final String SAVE_PATH = SAVE_DIR;
    public static final String IMAGE_SAVE_DIR = SAVE_DIR;
    public static final String IMAGE_SAVE_PATH = SAVE_DIR;
    public static final String imageSavePath = SAVE_DIR;
    public static final String VIDEO_SAVE_PATH = DOWNLOAD_ROOT + File.separator + "Videos" + File.separator;
    public static final String DOWNLOAD_DIR = VIDEO_SAVE_PATH;

    public static String ACG_HOSTS = site("acg_hosts");
    public static String ACG_URL = site("acg_url");
    public static String AFUN_URL = site("afun_url");
    public static String AGE_HOST = site("age_host");
    public static String AGE_MIRROR_HOST = site("age_mirror_host");
    public static String AIHANMAN_HOSTS = site("aihanman_hosts");
    public static String ALIYUN_DRIVE_URL = site("aliyun_drive_url");
    public static String ALIYUN_DRIVE_URL_2 = site("aliyun_drive_url_2");
    public static String ALIYUN_URL = site("aliyun_url");
    public static String ANIME_GARDEN_URL = site("anime_garden_url");
    public static String ANIME_GARDEN_URL_2 = site("anime_garden_url_2");
    public static String AOWU_HOSTS = site("aowu_hosts");
    public static String API_PREFIX = site("api_prefix") + "/api/";
    public static String BAGU_HOSTS = site("bagu_hosts");
    public static String BAIDU_PAN_URL = site("baidu_pan_url");
    public static String BAOZI_URL = site("baozi_url");
    public static String BIQUG_URL = site("biqug_url");
    public static String BLOCKED_IMAGE_PREFIX = site("blocked_image_prefix");
    public static String CHAOQING_4K_HOSTS = site("chaoqing_4k_hosts");
    public static String CHAOQING_HOSTS = site("chaoqing_hosts");
    public static String CILIXIONG_URL = site("cilixiong_url");
    public static String COCO_URL = site("coco_url");
    public static String COMIC_LINE_URLS = site("comic_line_urls");
    public static String COOKIE_SYNC_BACKUP_HOSTS = site("cookie_sync_backup_hosts");
    public static String COOKIE_SYNC_HOSTS = site("cookie_sync_hosts");
    public static String COOKIE_SYNC_MIRROR_HOSTS = site("cookie_sync_mirror_hosts");
    public static String CORS_ORIGIN = site("cors_origin");
    public static String CORS_URL_PREFIX = site("cors_url_prefix");
    public static String CYCDM_HOSTS = site("cycdm_hosts");
    public static String DEFAULT_HOST = site("default_host");
    public static String DEFAULT_REFERER = site("default_referer");
    public static String DILIDILI_URL = site("dilidili_url");
    public static String DILIDILI_URL_2 = site("dilidili_url_2");
    public static String DILIDILI_URL_3 = site("dilidili_url_3");
    public static String DINGMANHUA_URL = site("dingmanhua_url");
    public static String DMHY_URL = site("dmhy_url");
    public static String DMHY_URL_2 = site("dmhy_url_2");
    public static String DONGMANDAN_URL = site("dongmandan_url");
    public static String DYNAMIC_PAGE_HOST = site("dynamic_page_host");
    public static String EACG_HOST = site("eacg_host");
    public static String FANQIE_HOSTS = site("fanqie_hosts");
    public static String FED_HOST = site("fed_host");
    public static String FEIFEI_HOSTS = site("feifei_hosts");
    public static String FENGCHE_HOSTS = site("fengche_hosts");
    public static String FLIX_BASE_URL = site("flix_base_url");
    public static String FLIX_HOST = site("flix_host");
    public static String FLIX_URL = site("flix_url");
    public static String FOK_HOSTS = site("fok_hosts");
    public static String GENERIC_HOSTS = site("generic_hosts");
    public static String GGFAN_URL = site("ggfan_url");
    public static String GLOVE_HOST = site("glove_host");
    public static String GLOVE_HOSTS = site("glove_hosts");
    public static String HAOMANHUA_URL = site("haomanhua_url");
    public static String HUAYUAN_HOSTS = site("huayuan_hosts");
    public static String IMAGE_HOST = site("image_host");
    public static String JIANDAN_HOSTS = site("jiandan_hosts");
    public static String JIONGCIYUAN_HOSTS = site("jiongciyuan_hosts");
    public static String JISU_HOSTS = site("jisu_hosts");
    public static String JISU_URL = site("jisu_url");
    public static String JK_HOSTS = site("jk_hosts");
    public static String JS_PAGE_HOST = site("js_page_host");
    public static String JUQUANQUAN_HOSTS = site("juquanquan_hosts");
    public static String KANYINGSHI_HOSTS = site("kanyingshi_hosts");
    public static String KUKAN_HOSTS = site("kukan_hosts");
    public static String KUMANWU_URL = site("kumanwu_url");
    public static String LAOWANG_HOSTS = site("laowang_hosts");
    public static String LAZY_PAGE_HOST = site("lazy_page_host");
    public static String LIBVIO_HOSTS = site("libvio_hosts");
    public static String LINGDU_HOSTS = site("lingdu_hosts");
    public static String LMM_HOST = site("lmm_host");
    public static String LUMAN_HOSTS = site("luman_hosts");
    public static String MAN2K_HOSTS = site("man2k_hosts");
    public static String MANBEN_HOSTS = site("manben_hosts");
    public static String MANGABZ_URL = site("mangabz_url");
    public static String MANHUA555_URL = site("manhua555_url");
    public static String MANHUALA_URL = site("manhuala_url");
    public static String MANHUAREN_HOST = site("manhuaren_host");
    public static String MANHUAREN_URL = site("manhuaren_url");
    public static String MANHUAWU_URL = site("manhuawu_url");
    public static String MANWA_HOSTS = site("manwa_hosts");
    public static String MIAOCIYUAN_HOSTS = site("miaociyuan_hosts");
    public static String MOVIE_HOSTS = site("movie_hosts");
    public static String MUTE_HOSTS = site("mute_hosts");
    public static String MWAI_DOMAINS = site("mwai_domains");
    public static String MWAI_HOSTS = site("mwai_hosts");
    public static String MWAI_REFERERS = site("mwai_referers");
    public static String MWAI_URL = site("mwai_url");
    public static String MX_URL = site("mx_url");
    public static String NO_SHARE_URL = site("no_share_url");
    public static String NO_SHARE_URL_ALT = site("no_share_url_alt");
    public static String OMOFUN_HOSTS = site("omofun_hosts");
    public static String ONE_BT_HOSTS = site("one_bt_hosts");
    public static String OWN_SOURCE_HOST = site("own_source_host");
    public static String PANSOU_URL = site("pansou_url");
    public static String PEIKE_HOSTS = site("peike_hosts");
    public static String QDM_HOSTS = site("qdm_hosts");
    public static String QIFAN_HOSTS = site("qifan_hosts");
    public static String QUARK_URL = site("quark_url");
    public static String QUARK_URL_2 = site("quark_url_2");
    public static String REDIRECT_HOST = site("redirect_host");
    public static String RENREN_HOSTS = site("renren_hosts");
    public static String RESOURCE_URL = site("resource_url");
    public static String RUMANHUA_URL = site("rumanhua_url");
    public static String SAKURA_HOSTS = site("sakura_hosts");
    public static String SCRIPT_RENDERED_HOST = site("script_rendered_host");
    public static String SEEDHUB_HOSTS = site("seedhub_hosts");
    public static String SFUN_URL = site("sfun_url");
    public static String SHAOKAO_HOSTS = site("shaokao_hosts");
    public static String TIANYI_URL = site("tianyi_url");
    public static String TONGYI_HOSTS = site("tongyi_hosts");
    public static String UNDERSCORE_PAGE_HOST = site("underscore_page_host");
    public static String WEBVIEW_HOST = site("webview_host");
    public static String WEBVIEW_MIRROR_HOST = site("webview_mirror_host");
    public static String WEB_PREFIX = site("web_prefix") + "/web/";
    public static String XFAN_URL = site("xfan_url");
    public static String XIANMANHUA_URL = site("xianmanhua_url");
    public static String XIGUA_URL = site("xigua_url");
    public static String XM_HOSTS = site("xm_hosts");
    public static String XUANFENG_HOSTS = site("xuanfeng_hosts");
    public static String XUNLEI_URL = site("xunlei_url");
    public static String YD_HOSTS = site("yd_hosts");
    public static String YINGHUAWANG_HOSTS = site("yinghuawang_hosts");
    public static String YINGHUA_BACKUP_HOSTS = site("yinghua_backup_hosts");
    public static String YINGHUA_HOSTS = site("yinghua_hosts");
    public static String YINGHUA_URL = site("yinghua_url");
    public static String YINGKONG_HOSTS = site("yingkong_hosts");
    public static String YINGSHI_HOSTS = site("yingshi_hosts");
    public static String YINSHI_BACKUP_HOST = site("yinshi_backup_host");
    public static String YINSHI_HOST = site("yinshi_host");
    public static String YUNDUO_HOSTS = site("yunduo_hosts");
    public static String YY_MANHUA_URL = site("yy_manhua_url");
    public static String ZHILIAN_HOSTS = site("zhilian_hosts");
    public static String ZHILIAN_VIP_HOSTS = site("zhilian_vip_hosts");
    public static String backupParseSite = site("backupparsesite");
    public static String blankFirstSiteKeys = site("blankfirstsitekeys");
    public static String desktopUaReferer = site("desktopuareferer");
    public static String desktopUaSite = site("desktopuasite");
    public static String directPlaySite = site("directplaysite");
    public static String directPlaySiteAlt = site("directplaysitealt");
    public static String mainParseSite = site("mainparsesite");
    public static String mirrorParseSite = site("mirrorparsesite");

    static String site(String name) {
        return trimSlash(System.getProperty("zalbebex.site." + name, SERVER));
    }

    private static String trimSlash(String url) {
        return url.endsWith("/") ? url.substring(0, url.length() - 1) : url;
    }
}
