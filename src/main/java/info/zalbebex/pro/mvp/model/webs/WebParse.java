package info.zalbebex.pro.mvp.model.webs;

import org.jsoup.nodes.Document;

import info.zalbebex.pro.http.api.Api;
import info.zalbebex.pro.mvp.model.AAFun;
import info.zalbebex.pro.mvp.model.entity.Anime;
import info.zalbebex.pro.mvp.model.entity.AnimeDetail;
import info.zalbebex.pro.mvp.model.entity.BasePagingResult;
import info.zalbebex.pro.mvp.model.entity.HomeData;
import info.zalbebex.pro.mvp.model.entity.PlayDetail;
import info.zalbebex.pro.mvp.model.entity.SearchItem;
import info.zalbebex.pro.mvp.model.webs.dynamic.LocalRuleCacheManager;
import info.zalbebex.pro.mvp.model.webs.dynamic.RuleWebParse;
import info.zalbebex.pro.mvp.model.webs.dynamic.SiteRule;
import info.zalbebex.pro.util.EmptyUtil;
import info.zalbebex.pro.util.HtmlParseUtils;
import info.zalbebex.pro.util.HttpParamUtil;
import info.zalbebex.pro.util.cache.SearchRuleCache;

import io.reactivex.rxjava3.core.ObservableTransformer;

import java.util.List;

/**
 * Base of the site parsers. getInstance picks the parser for a page address by the site hosts in
 * Api (built-in sites first, then the local site rules by origin). A parser turns a fetched page
 * into search results, a detail, a play/chapter page, a home page or a list page; a site that has
 * no such page keeps the default, which fails with an error for the caller's chain.
 */
public abstract class WebParse {

    /** Address of the page this parser was made for. */
    protected String link;
    /** Origin of link, e.g. "https://a.b:8080", without a trailing slash. */
    protected String domain;

    /**
     * The parser for the site of link, or null when no built-in site and no local rule knows it.
     */
    public static WebParse getInstance(String link) {
        if (EmptyUtil.isEmpty(link)) {
            return null;
        }
        WebParse parse;
        if (matches(link, Api.AFUN_URL)) {
            parse = new AAFun();
        } else if (Mangabz.isTureAddress(link)) {
            parse = new Mangabz();
        } else if (ManhuaLa.isTureAddress(link)) {
            parse = new ManhuaLa();
        } else if (BaoZiMh.isTureAddress(link)) {
            parse = new BaoZiMh();
        } else if (ManHW.isTureAddress(link)) {
            parse = new ManHW();
        } else if (Kumw.isTureAddress(link)) {
            parse = new Kumw();
        } else if (Biqug.isTureAddress(link)) {
            parse = new Biqug();
        } else if (CoCo.isTureAddress(link)) {
            parse = new CoCo();
        } else if (KuKan.isTureAddress(link)) {
            parse = new KuKan();
        } else if (DingMH.isTureAddress(link)) {
            parse = new DingMH();
        } else if (Kkk.isTureAddress(link)) {
            parse = new Kkk();
        } else if (LABIMANHUA.isTureAddress(link)) {
            parse = new LABIMANHUA();
        } else if (GaoNao.isTureAddress(link)) {
            parse = new GaoNao();
        } else if (YYDS.isTureAddress(link)) {
            parse = new YYDS();
        } else if (YYMH.isTureAddress(link)) {
            parse = new YYMH();
        } else if (ManBen.isTureAddress(link)) {
            parse = new ManBen();
        } else if (HaoManHua.isTureAddress(link)) {
            parse = new HaoManHua();
        } else if (RuMh.isTureAddress(link)) {
            parse = new RuMh();
        } else if (MH555.isTureAddress(link)) {
            parse = new MH555();
        } else if (Mwai.isTureAddress(link)) {
            parse = new Mwai();
        } else {
            // Sites the user added in the rule editor are keyed by origin.
            SiteRule rule = LocalRuleCacheManager.getInstance().getRuleByDomain(HttpParamUtil.getOrigin(link));
            return getInstance(link, rule);
        }
        parse.bind(link);
        return parse;
    }

    /**
     * A parser driven by a local site rule; null without a rule.
     */
    public static WebParse getInstance(String link, SiteRule rule) {
        if (rule == null) {
            return null;
        }
        WebParse parse = new RuleWebParse(rule);
        parse.bind(link);
        return parse;
    }

    private void bind(String link) {
        this.link = link;
        this.domain = HttpParamUtil.getOrigin(link);
    }

    /**
     * True when url lies under one of the "|"-separated site addresses: an origin
     * ("http://a.b") or an address prefix ("http://a.b/comic"). Blank entries match nothing.
     */
    protected static boolean matches(String url, String... sites) {
        if (EmptyUtil.isEmpty(url)) {
            return false;
        }
        for (String list : sites) {
            if (EmptyUtil.isEmpty(list)) {
                continue;
            }
            for (String site : list.split("\\|")) {
                site = site.trim();
                if (site.isEmpty()) {
                    continue;
                }
                String prefix = site.endsWith("/") ? site : site + "/";
                if (url.equals(site) || url.startsWith(prefix) || url.startsWith(site + "?")) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * href resolved against the page address; null for an empty or script href.
     */
    protected String absUrl(String href) {
        String value = href == null ? "" : href.trim();
        if (value.isEmpty() || value.startsWith("javascript") || value.equals("#")) {
            return null;
        }
        return HtmlParseUtils.resolveUrl(link, value);
    }

    /**
     * True when the title holds one of the filter words sent by the config.
     */
    protected boolean isFilter(String title) {
        if (EmptyUtil.isEmpty(title)) {
            return false;
        }
        List<String> filters = SearchRuleCache.getFilters();
        if (EmptyUtil.isEmpty(filters)) {
            return false;
        }
        for (String word : filters) {
            if (EmptyUtil.isNotEmpty(word) && title.contains(word)) {
                return true;
            }
        }
        return false;
    }

    public BasePagingResult<SearchItem> searchData(Document document, String key, int page) {
        throw new UnsupportedOperationException("该源不支持搜索: " + link);
    }

    public AnimeDetail detailData(Document document) {
        throw new UnsupportedOperationException("该源不支持详情: " + link);
    }

    public PlayDetail playData(Document document) {
        throw new UnsupportedOperationException("该源不支持播放页: " + link);
    }

    public HomeData homeData(Document document) {
        throw new UnsupportedOperationException("该源不支持首页: " + link);
    }

    public BasePagingResult<Anime> moreListData(Document document) {
        throw new UnsupportedOperationException("该源不支持列表: " + link);
    }

    /**
     * Whether a video address found on the play page is unusable; an empty one is.
     */
    public boolean isErrorVideoUrl(String url) {
        return EmptyUtil.isEmpty(url);
    }

    /**
     * Whether the play page's WebView should get an empty answer for this request. Sites with
     * nothing to block answer false.
     */
    public boolean notLoadUrl(String url) {
        return false;
    }

    /**
     * The video address carried by a request of the play page, or null when the site has no rule
     * for it (the generic video rules then decide).
     */
    public String getRealVideoUrl(String url) {
        return null;
    }

    /**
     * Looks up further play lines of an episode and posts them with the "ADD_LINES" tag. Sites
     * whose episodes have a single line post nothing.
     */
    public void getLines(String url, ObservableTransformer lifecycle) {
    }
}
