/*
 * Turns a detail-page URL into an Observable of AnimeDetail by choosing a loader from the URL's
 * prefix or origin, then fetching HTML, JSON or service objects and mapping them into title,
 * cover, info fields and lists of episode lists. fetchDetail does the dispatch. Loaders that can
 * fail over retry with a rewritten or alternate host, or resubscribe through MyRetryWithDelay.
 * loadDetailWithCache sits in front of fetchDetail: it asks DataCacheService first and, on a miss
 * or error, loads fresh data and sends it back to DataCacheService. The instance fields
 * defaultCover, cacheExpired and currentDetail are shared by these paths across calls.
 */
package info.zalbebex.pro.mvp.model;

import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.nodes.Node;
import org.jsoup.select.Elements;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.privenix.core.http.cases.base.UseCase;
import com.privenix.core.utils.LogUtils;

import info.zalbebex.pro.AnimeConfig;
import info.zalbebex.pro.http.api.Api;
import info.zalbebex.pro.http.api.ApiComic;
import info.zalbebex.pro.http.api.service.AgeService;
import info.zalbebex.pro.http.api.service.DataCacheService;
import info.zalbebex.pro.http.api.service.FlixService;
import info.zalbebex.pro.http.api.service.OtherService;
import info.zalbebex.pro.http.api.service.SearchService;
import info.zalbebex.pro.http.api.service.YunDuoService;
import info.zalbebex.pro.http.api.service.ZMHService;
import info.zalbebex.pro.init.BaseObserve;
import info.zalbebex.pro.mvp.model.entity.AnimeDetail;
import info.zalbebex.pro.mvp.model.entity.AnimeDetailCache;
import info.zalbebex.pro.mvp.model.entity.BaseResp;
import info.zalbebex.pro.mvp.model.entity.Episode;
import info.zalbebex.pro.mvp.model.entity.flix.FlixVideoItem;
import info.zalbebex.pro.mvp.model.entity.yunduo.DetailResult;
import info.zalbebex.pro.mvp.model.entity.zmh.BaseBean;
import info.zalbebex.pro.mvp.model.entity.zmh.Detail;
import info.zalbebex.pro.mvp.model.webs.WebParse;
import info.zalbebex.pro.util.EmptyUtil;
import info.zalbebex.pro.util.HandleRequestError;
import info.zalbebex.pro.util.HtmlParseUtils;
import info.zalbebex.pro.util.HttpParamUtil;
import info.zalbebex.pro.util.JsoupUtils;
import info.zalbebex.pro.util.Utils;
import info.zalbebex.pro.util.cache.BanAnimeCache;
import info.zalbebex.pro.util.network.MyRetryWithDelay;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableSource;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * One instance keeps its state between calls: cacheExpired reflects the last cache lookup, and
 * currentDetail is overwritten by each Flix or YunDuo load.
 */
public class AnimeDetailModel {
    /**
     * Set through setDefaultCover. When non-empty, it replaces the cover of details loaded through
     * the cache-miss and cache-reload paths, but not of fetchDetail called directly.
     */
    String defaultCover;
    /**
     * 是否是过期数据
     */
    boolean cacheExpired = false;
    /**
     * 当前番剧详情，只关联该类对象
     */
    AnimeDetail currentDetail = null;


    /********************************刷新番剧详情信息*************************************/

    /**
     * 获取番剧详情数据
     *
     * @param page
     * @return
     */
    public Observable<AnimeDetail> fetchDetail(String page) {
        // A non-null detail from AnimeConfig skips all network loading for this page.
        AnimeDetail detail = AnimeConfig.getDetail(page);
        if (detail != null) {
            return Observable.just(detail);
        } else if (page.startsWith("http://fan.qie/")) {
            return UseCase.get(OtherService.class).getAnimeDetail(page);
        } else if (page.startsWith(ApiComic.BASE_URL)) {
            // Copied into a separate local because page is reassigned below, and the lambda may
            // only capture an effectively final variable.
            String link = page;
            return UseCase.get(ZMHService.class).getZmhDetail(page)
                    .flatMap(detailBaseBean -> parseZmhDetail(link, detailBaseBean));
        }
        // An empty page is swapped for a fixed URL so that getOrigin and the prefix tests below
        // get a non-empty string.
        if (EmptyUtil.isEmpty(page))
            page = "http://???";
        String origin = HttpParamUtil.getOrigin(page);

        // The tests run in order and the first match wins: Yinshi, default site, AGE, content-page
        // sites, FED, redirect, Flix, then YunDuo by exact origin. Anything else goes to the
        // WebParse loader.
        if (page.startsWith(Api.YINSHI_HOST) || page.startsWith(Api.YINSHI_BACKUP_HOST)) {
            return UseCase.get(SearchService.class).getYinshiDetail(page);
        } else if (page.startsWith(Api.DEFAULT_HOST)) {
            return loadDefaultSiteDetail(page);
        } else if (page.startsWith(Api.AGE_HOST)) {
            return loadAgeDetail(page);
        } else if (HtmlParseUtils.isContentPageSite(page)) {
            return loadContentPageDetail(page);
        } else if (page.startsWith(Api.FED_HOST)) {
            return loadRetryHtmlDetail(page);
        } else if (page.startsWith(Api.REDIRECT_HOST)) {
            return loadRedirectDetail(page);
        } else if (page.startsWith(Api.FLIX_HOST)) {
            return loadFlixDetail(page);
        } else if (Api.YUNDUO_HOSTS.contains(origin)) {
            return loadYunDuoDetail(page);
        }
        return loadWebParseDetail(page);
    }

    /**
     * 加载普通html网页的番剧详情数据
     *
     * @param page
     * @return
     */
    private Observable<AnimeDetail> loadDefaultSiteDetail(String page) {

        // The 5-second timeout covers both the fetch and the parse. Any error, including a null
        // selector result or a bad list index during parsing, is handed to retryWithAlternateHost.
        return JsoupUtils.fetchDocument(page)
                .flatMap(document -> parseVideoDetailPage(document))
                .timeout(5, TimeUnit.SECONDS)
                .onErrorResumeNext(throwable -> retryWithAlternateHost(page, throwable));
    }

    /**
     * 解析基础站请求数据
     */
    private static Observable<AnimeDetail> parseVideoDetailPage(Document document) throws Throwable {
        // Parsing relies on fixed selectors and positions; a missing element throws, and the
        // caller turns that into an error.
        AnimeDetail detail = new AnimeDetail();
        //封面
        Node cover = document.selectFirst("div.video_detail_cover").selectFirst("img");
        // The cover comes from the data-original attribute and is resolved against DEFAULT_HOST.
        String coverUrl = HtmlParseUtils.resolveUrl(Api.DEFAULT_HOST, cover.attr("data-original"));
        detail.setCover(coverUrl);
        //标题信息
        detail.setTitle(document.selectFirst("h2.video_detail_title").text());
        //附带信息
        Elements infos = document.selectFirst("ul.detail_imform_list").select("li");
        // The info list is read by position, so it needs at least ten li items (indices 0, 6, 7
        // and 9); fewer items throw IndexOutOfBoundsException.
        detail.setArea(infos.get(0).text());
        detail.setYears(infos.get(6).text());
        detail.setViews(infos.get(7).text());
        Element tags = infos.get(9);
        detail.setTags(tags.selectFirst("span.detail_imform_value").text());
        //简介
        detail.setIntro(document.selectFirst("div.video_detail_desc").text());
        //播放列表
        Elements episodeList = document.select("ul.video_detail_episode");
        // Holds one inner list per playback line; each matched ul becomes one line.
        List<List<Episode>> lsList = new ArrayList<>();
        for (int i = 0; i < episodeList.size(); i++) {
            // Skips a ul with no li, so no empty line is added.
            if (EmptyUtil.isEmpty(episodeList.get(i).select("li"))) {
                continue;
            }
            List<Episode> eps = new ArrayList<>();
            Elements as = episodeList.get(i).select("a");
            for (Element a : as) {
                Episode item = new Episode();
                // Every "http" substring in the href becomes "https" before DEFAULT_HOST is
                // prepended. A relative href such as "/play/1-1.html" has no such substring and
                // gives DEFAULT_HOST + "/play/1-1.html".
                String eUrl = Api.DEFAULT_HOST + a.attr("href").replace("http", "https");
                item.setLink(eUrl);
                item.setName(a.text());
                eps.add(item);
            }
            lsList.add(eps);
        }
        detail.setEpisodes(lsList);
        return Observable.just(detail);
    }

    /**
     * Replaces each occurrence of DEFAULT_HOST with AGE_HOST and loads through the AGE JSON path;
     * an error from that path reaches the subscriber.
     */
    private ObservableSource<AnimeDetail> retryWithAlternateHost(String url, Throwable throwable) throws Throwable {
        throwable.printStackTrace();
        String newUrl = url.replace(Api.DEFAULT_HOST, Api.AGE_HOST);
        return loadAgeDetail(newUrl);
    }

    /**
     * 加载AGE请求的番剧详情数据
     *
     * @param page
     * @return
     */
    private Observable<AnimeDetail> loadAgeDetail(String page) {
        // The page is passed on so parseVideoJson can store it as the detail link and embed it in
        // every episode link.
        return UseCase.get(AgeService.class)
                .getAgeDetail(page)
                .flatMap(jsonObject -> parseVideoJson(page, jsonObject));
    }

    /**
     * 解析agefans的详情请求数据
     */
    private static Observable parseVideoJson(String page, JsonObject jsonObject) throws Throwable {
        // Expects the keys video, player_vip (a string) and player_jx (an object with zj and
        // possibly vip); a missing key throws, and the stream then errors.
        JsonObject video = jsonObject.getAsJsonObject("video");
        String vipKey = jsonObject.get("player_vip").getAsString();
        JsonObject jxApi = jsonObject.getAsJsonObject("player_jx");
        //动漫ID
        video.get("id").getAsString();
        AnimeDetail detail = new AnimeDetail();
        detail.setTitle(video.get("name").getAsString());
        detail.setArea(video.get("area").getAsString());
        detail.setCover(HtmlParseUtils.resolveUrl(Api.AGE_HOST, video.get("cover").getAsString()));
        detail.setIntro(video.get("intro_clean").getAsString());
        detail.setLink(page);
        detail.setYears(video.get("premiere").getAsString());
        detail.setTags(video.get("tags").getAsString());
        //设置播放列表
        JsonObject playlists = video.getAsJsonObject("playlists");
        List<List<Episode>> playEpisodes = new ArrayList<>();
        // Each playlists entry is one playback source, visited in the JsonObject's entry order,
        // which Gson keeps as insertion order.
        for (Map.Entry<String, JsonElement> entry : playlists.entrySet()) {
            List<Episode> episodes = new ArrayList<>();
            //根据播放源动态配置加载VIP还是用免费接口去解析数据
            String apiUrl = vipKey.contains(entry.getKey()) && jxApi.has("vip")
                    ? jxApi.get("vip").getAsString() : jxApi.get("zj").getAsString();
            JsonArray urls = entry.getValue().getAsJsonArray();
            for (JsonElement url : urls) {
                Episode episode = new Episode();
                // Each url element is a [name, id] array. The link is page, a comma, then apiUrl
                // joined to id; with apiUrl "J" and id "x" it becomes page + ",Jx".
                episode.setLink(page + "," + apiUrl + url.getAsJsonArray().get(1).getAsString());
                episode.setName(url.getAsJsonArray().get(0).getAsString());
                episodes.add(episode);
            }
            playEpisodes.add(episodes);
        }
        detail.setEpisodes(playEpisodes);
        return Observable.just(detail);
    }

    /**
     * The origin is computed once and used as the prefix for every episode href. Timeouts and
     * parse errors resubscribe through MyRetryWithDelay, which fetches the page again.
     */
    private Observable<AnimeDetail> loadRetryHtmlDetail(String page) {
        String origin = HttpParamUtil.getOrigin(page);
        return JsoupUtils.fetchDocument(page)
                .flatMap(document -> parseFedDetailPage(origin, document))
                .timeout(5, TimeUnit.SECONDS)
                .retryWhen(new MyRetryWithDelay(1, 1));
    }

    /**
     * 解析fed主题的请求数据
     */
    private static Observable parseFedDetailPage(String origin, Document document) throws Throwable {
        AnimeDetail detail = new AnimeDetail();
        // Info is read by position: li indices 2 to 5 need at least six items, and the intro needs
        // a second fed-tabs-item.
        Element detailInfo = document.selectFirst("div.fed-main-info");
        Element info = detailInfo.selectFirst("dl.fed-deta-info");
        String cover = info.selectFirst("a.fed-list-pics").attr("data-original");
        cover = cover.startsWith("//") ? "http:" + cover : cover;
        detail.setCover(cover);
        detail.setTitle(info.selectFirst("h1.fed-part-eone").text());
        Elements infos = info.selectFirst("ul.fed-part-rows").select("li");
        detail.setArea(infos.get(3).text());
        detail.setYears(infos.get(4).text());
        detail.setTags(infos.get(2).text());
        detail.setViews(infos.get(5).text());
        Element desc = detailInfo.select("div.fed-tabs-item").get(1);
        detail.setIntro(desc.text());
        //播放列表
        Elements episodesList = document.select("div[class*=fed-play-item fed-drop-item]");
        List<List<Episode>> allList = new ArrayList<>();
        for (Element divs : episodesList) {
            //取最后一个ul数据
            Elements uls = divs.select("ul");
            // Only the last ul in each block is read; a block with no ul gives index -1 and
            // throws.
            Element ul = uls.get(uls.size() - 1);
            Elements as = ul.select("a");
            List<Episode> ls = new ArrayList<>();
            for (Element a : as) {
                Episode item = new Episode();
                // The href is appended directly to the origin with no separator added.
                String url = origin + a.attr("href");
                item.setLink(url);
                item.setName(a.text());
                ls.add(item);
            }
            allList.add(ls);
        }
        detail.setEpisodes(allList);
        return Observable.just(detail);
    }

    /**
     * 加载Flix的番剧详情数据
     */
    private Observable<AnimeDetail> loadFlixDetail(String page) {
        // Every "streams" becomes "api/v1/videos", then every "detail" becomes "metadata". For
        // example, ".../streams/5/detail" becomes ".../api/v1/videos/5/metadata".
        String api = page.replace("streams", "api/v1/videos");
        String detailUrl = api.replace("detail", "metadata");
        // currentDetail is cleared, filled in the first flatMap and read in the second. The field
        // ties the two steps together and is shared with the YunDuo path on this instance.
        currentDetail = null;
        return UseCase.get(FlixService.class)
                .getMetadata(detailUrl)
                .flatMap(testData -> {
                    FlixVideoItem videoItem = testData.getData();
                    currentDetail = new AnimeDetail();
                    currentDetail.setLink(page);
                    currentDetail.setYears(videoItem.getPublished_year() + "");
                    currentDetail.setCover(videoItem.getCover_image());
                    currentDetail.setIntro(videoItem.getDescription());
                    currentDetail.setTitle(videoItem.getTitle());
                    currentDetail.setArea(videoItem.getArea());
                    currentDetail.setTags(videoItem.getRemarks());
                    // The sources endpoint is the metadata URL with "metadata" replaced by
                    // "sources".
                    return UseCase.get(FlixService.class).getSources(detailUrl.replace("metadata", "sources"));
                })
                .flatMap(flixResult -> {
                    List<FlixVideoItem.SourceItem> sourceList = (List<FlixVideoItem.SourceItem>) flixResult.getData();
                    List<List<Episode>> episodeList = new ArrayList<>();
                    for (int i = 0; i < sourceList.size(); i++) {
                        List<Episode> episodes = new ArrayList<>();
                        FlixVideoItem.SourceItem sourceItem = sourceList.get(i);
                        // A source url string holds "#"-separated items of the form name$url;
                        // "01$u1#02$u2" gives episodes 01 and 02. An item without "$" makes vs[1]
                        // throw.
                        String[] urls = sourceItem.getUrl().split("#");
                        for (int j = 0; j < urls.length; j++) {
                            Episode episode = new Episode();
                            String[] vs = urls[j].split("\\$");
                            episode.setName(vs[0]);
                            // The link is the page with "detail" replaced by
                            // "sources/<source_id>/<name>". Source 3 and name "01" turn
                            // ".../streams/5/detail" into ".../streams/5/sources/3/01".
                            episode.setLink(page.replace("detail", "sources/" + sourceItem.getSource_id() + "/" + vs[0]));
                            // The playable URL is stored on the episode directly, so no second
                            // lookup is needed to play it.
                            episode.setVideoUrl(vs[1]);
                            episodes.add(episode);
                        }
                        episodeList.add(episodes);
                    }
                    currentDetail.setEpisodes(episodeList);
                    return Observable.just(currentDetail);
                });
    }

    /**
     * 加载内容页类型站点的番剧详情数据
     */
    private Observable<AnimeDetail> loadContentPageDetail(String page) {
        // Same fetch, parse and 5-second timeout shape as the default site, but errors go to
        // fallbackToHandledUrl instead of the AGE host.
        String origin = HttpParamUtil.getOrigin(page);
        return JsoupUtils.fetchDocument(page)
                .flatMap(document -> parseContentPage(origin, document))
                .timeout(5, TimeUnit.SECONDS)
                .onErrorResumeNext(throwable -> fallbackToHandledUrl(page, throwable));
    }

    /**
     * 解析内容页类型站点的html网页
     */
    private static Observable<AnimeDetail> parseContentPage(String origin, Document document) throws Throwable {
        AnimeDetail detail = new AnimeDetail();
        Element info = document.selectFirst("div.content");
        // A page without div.content becomes an explicit error, which starts the alternate-host
        // fallback.
        if (info == null)
            return Observable.error(new Exception("Error"));
        Element img = info.selectFirst("img");
        String cover = img.attr("data-original");
        cover = cover.startsWith("//") ? "http:" + cover : cover;
        detail.setCover(cover);
        // The title comes from the cover image's alt attribute, not from a heading.
        detail.setTitle(img.attr("alt"));
        // Area, year and tags are the first three dd elements in order.
        Elements informationList = info.select("dd");
        detail.setArea(informationList.get(0).text());
        detail.setYears(informationList.get(1).text());
        detail.setTags(informationList.get(2).text());
        detail.setIntro(info.select("div.des2").text());
        //解析播放列表
        Elements episodeList = document.select("div#stab11").select("li");
        List<Episode> episodes = new ArrayList<>();
        for (Element li : episodeList) {
            Element a = li.selectFirst("a");
            Episode episode = new Episode();
            episode.setLink(origin + a.attr("href"));
            episode.setName(a.text());
            episodes.add(episode);
        }
        // Reverses the list so the first li on the page becomes the last episode.
        Collections.reverse(episodes);
        // Uses setEpisode with one flat list, unlike the other parsers, which pass a list of lists
        // to setEpisodes.
        detail.setEpisode(episodes);
        return Observable.just(detail);
    }

    /**
     * An empty alternate URL rethrows the original error. Otherwise loadContentPageDetail runs
     * again with its own fallback, so alternates chain until switchToAlternateHost returns empty.
     */
    private ObservableSource<AnimeDetail> fallbackToHandledUrl(String url, Throwable throwable) throws Throwable {
        throwable.printStackTrace();
        String apiUrl = HandleRequestError.switchToAlternateHost(url);
        return EmptyUtil.isNotEmpty(apiUrl)
                ? loadContentPageDetail(apiUrl) : Observable.error(throwable);
    }

    /**
     * 加载跳转页面的番剧详情数据
     */
    private Observable<AnimeDetail> loadRedirectDetail(String page) {
        // The timeout and retry wrap all three steps: the first fetch, the optional redirect fetch
        // and the WebParse parse.
        return JsoupUtils.fetchDocument(page)
                .flatMap(document -> resolveRedirectPage(document))
                .flatMap(document -> parseWithWebParse(page, document))
                .timeout(5, TimeUnit.SECONDS)
                .retryWhen(new MyRetryWithDelay(1, 1));
    }

    /**
     * 重定向页面并解析数据
     */
    private static ObservableSource<Document> resolveRedirectPage(Document document) throws Throwable {
        // Only the first script element is checked; a page with no script throws here.
        Element script = document.selectFirst("script");
        String data = script.data();
        Observable<Document> observable;
        if (data.contains("window.location.href =")) {
            // Strips the exact JS prefix and the "\";" suffix, trims, then prefixes REDIRECT_HOST.
            // Example: window.location.href ="/v/1"; gives REDIRECT_HOST + "/v/1".
            String newUrl = Api.REDIRECT_HOST + data.replace("window.location.href =\"", "")
                    .replace("\";", "").trim();
            // The redirect target is fetched as a new document; a page without the redirect marker
            // passes through unchanged.
            observable = JsoupUtils.fetchDocument(newUrl);
        } else {
            observable = Observable.just(document);
        }
        return observable;
    }

    /**
     * 通过WebParse解析番剧详情数据
     */
    private static ObservableSource parseWithWebParse(String page, Document document) throws Throwable {
        // The parser is chosen from the original page URL, not from the redirect target.
        return Observable.just(WebParse.getInstance(page)
                .detailData(document));
    }

    /**
     * 加载云朵的番剧详情数据
     */
    private Observable<AnimeDetail> loadYunDuoDetail(String page) {

        // Calls the detail API, maps the result and sends any error, including an empty result, to
        // fallbackYunDuo.
        return UseCase.get(YunDuoService.class)
                .getYunDuoDetail(page)
                .flatMap(detailResult -> parseYunDuoResult(page, detailResult))
                .onErrorResumeNext(throwable -> fallbackYunDuo(page, throwable));
    }

    /**
     * 解析云朵请求数据
     */
    private ObservableSource<AnimeDetail> parseYunDuoResult(String page, DetailResult detailResult) throws Throwable {
        // A null result or empty data becomes an error, so the alternate-host fallback is tried.
        if (detailResult == null || EmptyUtil.isEmpty(detailResult.getData()))
            return Observable.error(new Exception("详情数据为空"));
        // Only the first data item is used.
        DetailResult.DetailItem detailItem = (DetailResult.DetailItem) detailResult.getData().get(0);
        // The detail is built in the shared currentDetail field and also returned.
        currentDetail = new AnimeDetail();
        currentDetail.setLink(page);
        currentDetail.setYears(detailItem.getVod_year());
        currentDetail.setCover(detailItem.getVod_pic());
        currentDetail.setIntro(detailItem.getVod_content());
        currentDetail.setTitle(detailItem.getVod_name());
        currentDetail.setArea(detailItem.getVod_area());
        currentDetail.setTags(detailItem.getVod_remarks());
        fillYunDuoEpisodes(currentDetail, page, detailItem, detailResult.getVodplayer());
        return Observable.just(currentDetail);
    }

    /**
     * Follows the same alternate-host pattern as fallbackToHandledUrl, recursing into
     * loadYunDuoDetail until no alternate URL remains.
     */
    private ObservableSource<AnimeDetail> fallbackYunDuo(String page, Throwable throwable) throws Throwable {
        throwable.printStackTrace();
        String apiUrl = HandleRequestError.switchToAlternateHost(page);
        return EmptyUtil.isNotEmpty(apiUrl)
                ? loadYunDuoDetail(apiUrl) : Observable.error(throwable);
    }

    /**
     * 从页面加载番剧详情数据
     */
    private Observable<AnimeDetail> loadWebParseDetail(String page) {
        // Uses a 20-second timeout, longer than the 5 seconds of the other HTML loaders.
        return JsoupUtils.fetchDocument(page)
                .flatMap(document -> parseWebPage(page, document))
                .timeout(20, TimeUnit.SECONDS)
                .onErrorResumeNext(throwable -> fallbackWebParse(page, throwable));
    }

    /**
     * Keeps trying alternate hosts through loadWebParseDetail until switchToAlternateHost returns
     * empty, then rethrows the original error.
     */
    private ObservableSource<AnimeDetail> fallbackWebParse(String page, Throwable throwable) throws Throwable {
        throwable.printStackTrace();
        String apiUrl = HandleRequestError.switchToAlternateHost(page);
        return EmptyUtil.isNotEmpty(apiUrl)
                ? loadWebParseDetail(apiUrl) : Observable.error(throwable);
    }

    /**
     * 解析网页数据
     */
    private static ObservableSource<AnimeDetail> parseWebPage(String page, Document document) throws Throwable {
        // A null parser means no site handler matches the URL, and the error message includes the
        // page.
        WebParse webParse = WebParse.getInstance(page);
        if (webParse == null)
            return Observable.error(new Exception("未知地址错误:" + page));
        return Observable.just(webParse.detailData(document));
    }

    /**
     * A playback source with its sort score and episodes, kept together so the sources can be
     * sorted before only their episode lists are stored.
     */
    private static class YunDuoPlaySource {
        private final String name;
        /**
         * 数值越小，排序越靠前。
         */
        private final float score;
        private final List<Episode> episodes;

        private YunDuoPlaySource(String name, float score, List<Episode> episodes) {
            this.name = name;
            this.score = score;
            this.episodes = episodes;
        }
    }

    /**
     * Returns an empty list when any input is missing or vodId is not positive. Otherwise it
     * parses "#"-separated items of the form name$nid.
     */
    private List<Episode> buildPlayEpisodes(String apiUrl, long vodId, String from, String playUrls) {
        List<Episode> episodes = new ArrayList<>();
        if (EmptyUtil.isEmpty(apiUrl) || vodId <= 0 || EmptyUtil.isEmpty(from) || EmptyUtil.isEmpty(playUrls))
            return episodes;

        String[] urls = playUrls.split("#");
        for (String raw : urls) {
            if (EmptyUtil.isEmpty(raw))
                continue;
            String item = raw.trim();
            int splitIndex = item.indexOf("$");
            // Skips items where "$" is missing or first (splitIndex 0 or less) or last. For
            // "EP1$abc", splitIndex is 3, the name is "EP1" and nid is "abc".
            if (splitIndex <= 0 || splitIndex >= item.length() - 1)
                continue;
            String name = item.substring(0, splitIndex).trim();
            String nid = item.substring(splitIndex + 1).trim();
            if (EmptyUtil.isEmpty(name) || EmptyUtil.isEmpty(nid))
                continue;
            Episode episode = new Episode();
            episode.setName(name);
            // Numbers are 1-based positions among kept items, so skipped items leave no gaps.
            episode.setNumber(episodes.size() + 1);
            episode.setLink(apiUrl + "/play/" + vodId + "#sid=" + from + "&nid=" + episode.getNumber());
            episodes.add(episode);
        }
        return episodes;
    }

    /**
     * A missing or unparsable sort returns 9999, so such sources sort after any source with a
     * smaller numeric sort.
     */
    private float parseSortWeight(DetailResult.VodPlayer player) {
        if (player == null || EmptyUtil.isEmpty(player.getSort()))
            return 9999f;
        try {
            return Float.parseFloat(player.getSort());
        } catch (Exception e) {
            return 9999f;
        }
    }

    /**
     * Splits on the regex, trims each piece and drops empty pieces; null or empty content gives an
     * empty list.
     */
    private List<String> splitNonEmpty(String content, String regex) {
        List<String> list = new ArrayList<>();
        if (EmptyUtil.isEmpty(content))
            return list;
        for (String raw : content.split(regex)) {
            if (!EmptyUtil.isNotEmpty(raw))
                continue;
            String item = raw.trim();
            if (EmptyUtil.isNotEmpty(item))
                list.add(item);
        }
        return list;
    }

    /**
     * 填充剧集数据
     *
     * @param detail
     * @param page
     * @param detailItem
     * @param vodPlayers
     */
    private void fillYunDuoEpisodes(AnimeDetail detail, String page, DetailResult.DetailItem detailItem, List<DetailResult.VodPlayer> vodPlayers) {
        // vod_play_from and vod_play_url are "$$$"-separated lists that are paired by index.
        List<String> sourceList = splitNonEmpty(detailItem.getVod_play_from(), "\\$\\$\\$");
        List<String> urlList = splitNonEmpty(detailItem.getVod_play_url(), "\\$\\$\\$");
        String apiUrl = HttpParamUtil.getOrigin(page);

        // Maps each player by its trimmed from value; a later player with the same from replaces
        // an earlier one.
        Map<String, DetailResult.VodPlayer> playerMap = new HashMap<>();
        if (EmptyUtil.isNotEmpty(vodPlayers)) {
            for (DetailResult.VodPlayer player : vodPlayers) {
                if (player == null || !EmptyUtil.isNotEmpty(player.getFrom()))
                    continue;
                playerMap.put(player.getFrom().trim(), player);
            }
        }

        List<YunDuoPlaySource> playSourceList = new ArrayList<>();
        // Only pairs present in both lists are used; extra entries in the longer list are ignored.
        int size = Math.min(sourceList.size(), urlList.size());
        for (int i = 0; i < size; i++) {
            String from = sourceList.get(i);
            String playUrls = urlList.get(i);
            if (EmptyUtil.isEmpty(from) || EmptyUtil.isEmpty(playUrls))
                continue;
            // When any player is known, sources without a matching player are dropped; when the
            // map is empty, every source is kept.
            if (!playerMap.isEmpty() && !playerMap.containsKey(from))
                continue;

            DetailResult.VodPlayer player = playerMap.get(from);
            List<Episode> episodes = buildPlayEpisodes(apiUrl, detailItem.getVod_id(), from, playUrls);
            if (EmptyUtil.isEmpty(episodes))
                continue;
            // The display name is the player's show value if present, otherwise the source code.
            String name = (player != null && EmptyUtil.isNotEmpty(player.getShow())) ? player.getShow() : from;
            playSourceList.add(new YunDuoPlaySource(name, parseSortWeight(player), episodes));
        }

        // Sorts by ascending score. Collections.sort is stable, so sources with equal scores, such
        // as two with 9999, keep their original order.
        Collections.sort(playSourceList, new Comparator<YunDuoPlaySource>() {
            @Override
            public int compare(YunDuoPlaySource o1, YunDuoPlaySource o2) {
                return Float.compare(o1.score, o2.score);
            }
        });

        // Only the episode lists are stored on the detail; the names and scores are discarded.
        List<List<Episode>> episodeList = new ArrayList<>();
        for (YunDuoPlaySource item : playSourceList) {
            episodeList.add(item.episodes);
        }
        detail.setEpisodes(episodeList);
    }

    /**
     * 解析基础漫画内容
     */
    private static ObservableSource parseZmhDetail(String link, BaseBean baseBean) throws Throwable {
        // Builds a comic detail from the service's BaseBean, whose data must be a Detail.
        AnimeDetail detail = new AnimeDetail();
        Detail detailResult = (Detail) baseBean.getData();
        Detail.Data data = detailResult.getData();
        detail.setCover(data.getCover());
        detail.setTitle(data.getTitle());
        detail.setIntro(data.getDescription());
        detail.setLink(link);
        // The comic id is stored as the default line.
        detail.setDefaultLine(data.getId());
        String status = "";
        // Status tag names are joined, each followed by a space; tags "A" and "B" give "A B ",
        // which is stored in views.
        for (Detail.StatusItem statusItem : data.getStatus()) {
            status += statusItem.getTag_name() + " ";
        }
        detail.setViews(status);
        String types = "";
        for (Detail.StatusItem type : data.getTypes()) {
            types += type.getTag_name() + " ";
        }
        detail.setTags(types);
        //处理章节列表
        List<Episode> episodes = new ArrayList<>();
        for (Detail.Chapter chapter : data.getChapters()) {
            // Reverses each chapter group's item list in place, so the response object itself is
            // changed.
            Collections.reverse(chapter.getData());
            for (Detail.Chapter.Item item : chapter.getData()) {
                Episode episode = new Episode();
                episode.setName(item.getChapter_title());
                // The chapter link is built from BASE_URL, the comic id and the chapter id, with a
                // fixed query string.
                episode.setLink(ApiComic.BASE_URL + "/api/app/v1/comic/chapter/" + data.getId() + "/" + item.getChapter_id() + "?_v=15");
                episodes.add(episode);
            }
        }
        // All chapter groups are flattened into one list, in group order.
        detail.setEpisode(episodes);
        return Observable.just(detail);
    }

    /********************************刷新番剧详情信息*************************************/

    /*******************************单独缓存番剧详情*********************************/

    /**
     * 加载番剧详情数据<br>
     * 加入缓存机制
     *
     * @param page
     * @return
     */
    public Observable<AnimeDetail> loadDetailWithCache(String page) {
        //优先读取本地应用缓存
        AnimeDetail detail = AnimeConfig.getDetail(page);
        // A local AnimeConfig hit returns right away and sets cacheExpired to true.
        if (detail != null) {
            cacheExpired = true;
            return Observable.just(detail);
        }
        // Reset before the remote lookup; handleCacheHit may set it again once the stream is
        // subscribed.
        cacheExpired = false;
        // The cache lookup has 2 seconds. Any error, including the timeout, goes to
        // handleCacheMiss, which loads fresh data.
        return UseCase.get(DataCacheService.class)
                .getCachedDetail(page, 0)
                .timeout(2, TimeUnit.SECONDS)
                .flatMap(detailCache -> handleCacheHit(page, detailCache))
                .onErrorResumeNext(throwable -> handleCacheMiss(page, throwable));
    }

    /**
     * 缓存接口请求失败时直接加载详情信息
     */
    private ObservableSource<AnimeDetail> handleCacheMiss(String page, Throwable throwable) throws Throwable {
        // Loads fresh data through fetchDetail, applies defaultCover if set, then sends the result
        // to the cache service.
        LogUtils.log("缓冲接口请求失败");
        return fetchDetail(page)
                .map(animeDetail -> applyFallbackCover(animeDetail))
                .doOnNext(animeDetail -> cacheFallbackDetail(page, animeDetail));
    }

    /**
     * Replaces the cover only when defaultCover is non-empty; the same object is returned.
     */
    private AnimeDetail applyFallbackCover(AnimeDetail animeDetail) throws Throwable {
        if (EmptyUtil.isNotEmpty(defaultCover)) {
            animeDetail.setCover(defaultCover);
        }
        return animeDetail;
    }

    /**
     * Runs from doOnNext, so every emitted detail is sent for caching before it reaches the
     * subscriber.
     */
    private void cacheFallbackDetail(String page, AnimeDetail animeDetail) throws Throwable {
        saveDetailLocally(animeDetail, page);
    }

    /**
     * 处理缓存中命中的番剧详情数据
     */
    private ObservableSource<AnimeDetail> handleCacheHit(String page, AnimeDetailCache detailCache) throws Throwable {
        //缓冲接口请求成功
        LogUtils.log("缓冲接口请求成功");
        // A null cached detail means a miss: code 1 sets cacheExpired to true and any other code
        // sets it to false, then fresh data is loaded and cached.
        if (detailCache.getDetail() == null) {
            cacheExpired = detailCache.getCode() == 1;
            LogUtils.log("是否存在过期缓存：" + cacheExpired);
            return fetchDetail(page)
                    .map(animeDetail -> applyDefaultCover(animeDetail))
                    .doOnNext(animeDetail -> cacheDetailAfterLoad(page, animeDetail));
        } else {
            // Cached details are stored with the origin stripped, so their relative URLs are
            // rebuilt from the page's origin.
            AnimeDetail animeDetail = resolveRelativeUrls(detailCache.getDetail(), page);
            return Observable.just(animeDetail);
        }
    }

    /**
     * Has the same behavior as applyFallbackCover but is used on the cache-hit reload path.
     */
    private AnimeDetail applyDefaultCover(AnimeDetail animeDetail) throws Throwable {
        if (EmptyUtil.isNotEmpty(defaultCover)) {
            animeDetail.setCover(defaultCover);
        }
        return animeDetail;
    }

    /**
     * Delegates to saveDetailLocally, which sends the detail to the cache service.
     */
    private void cacheDetailAfterLoad(String page, AnimeDetail animeDetail) throws Throwable {
        saveDetailLocally(animeDetail, page);
    }

    /**
     * 将番剧详情缓存到服务器
     *
     * @param animeDetail
     * @param page
     */
    private void saveDetailLocally(AnimeDetail animeDetail, String page) {
        LogUtils.log("缓存数据");
        List<String> banList = BanAnimeCache.getBanList();
        if (EmptyUtil.isNotEmpty(banList)) {
            for (String banName : banList) {
                if (animeDetail.getTitle().contains(banName)) {
                    animeDetail.setBan(true);
                    break;
                }
            }
        }
        //缓存到服务器
        String detail = Utils.getGson().toJson(animeDetail);
        String origin = HttpParamUtil.getOrigin(page);
        // The stripping is skipped when no origin can be taken from the page.
        if (EmptyUtil.isNotEmpty(origin))
            detail = detail.replace(origin, "");
        saveDetailCache(page, animeDetail.getTitle(), detail);
    }

    /**
     * Sends the cache request on the io scheduler and delivers it on the main thread; the empty
     * callbacks ignore both the response and any error.
     */
    private void saveDetailCache(String url, String title, String detail) {
        UseCase.get(DataCacheService.class)
                .saveDetailCache(url, title, detail)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserve<BaseResp>() {
                    @Override
                    public void onNext(BaseResp baseResp) {
                    }

                    @Override
                    public void onError(Throwable throwable) {
                    }
                });
    }

    /**
     * 拼接缓存下来不含基础URL的路径
     */
    public AnimeDetail resolveRelativeUrls(AnimeDetail detail, String page) {
        // Changes the detail in place and returns it. A cover not starting with "http" is prefixed
        // with the origin, so "/a.jpg" becomes origin + "/a.jpg".
        String origin = HttpParamUtil.getOrigin(page);
        if (!detail.getCover().startsWith("http")) {
            detail.setCover(origin + detail.getCover());
        }

        for (List<Episode> episodes : detail.getEpisodes()) {
            for (Episode episode : episodes) {
                // Empty links stay as they are; links that already start with the origin are not
                // prefixed again.
                if (EmptyUtil.isNotEmpty(episode.getLink()) && !episode.getLink().startsWith(origin)) {
                    episode.setLink(origin + episode.getLink());
                }
            }
        }
        return detail;
    }

    /**
     * Returns the value from the latest loadDetailWithCache call; on the remote path it is final
     * only after the cache response has been handled.
     */
    public boolean isCacheExpired() {
        return cacheExpired;
    }

    /**
     * Must be set before the cached-load stream emits for the cover to be replaced.
     */
    public void setDefaultCover(String coverUrl) {
        this.defaultCover = coverUrl;
    }
}
