/*
 * Loads one page of an anime list from a list URL, choosing how to page and fetch according to the
 * URL's host. loadAnimeList rewrites the URL to carry the page number. It then fetches HTML with
 * JsoupUtils and hands the Document to the WebParse picked for that URL, parses a mirror's video
 * items itself, or reads a JSON list from AgeService. Two chains recover from errors: the mirror
 * path retries against AGE_HOST through the JSON API, and the fallback path keeps moving to
 * alternate hosts for as long as HandleRequestError offers one. Each method returns an Observable
 * that it does not subscribe.
 */
package info.zalbebex.pro.mvp.model;

import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.nodes.Node;
import com.privenix.core.http.cases.base.UseCase;

import info.zalbebex.pro.http.api.Api;
import info.zalbebex.pro.http.api.service.AgeService;
import info.zalbebex.pro.mvp.model.entity.Anime;
import info.zalbebex.pro.mvp.model.entity.BasePagingResult;
import info.zalbebex.pro.mvp.model.entity.age.AgeHomeList;
import info.zalbebex.pro.mvp.model.entity.age.AgeMoreList;
import info.zalbebex.pro.mvp.model.webs.WebParse;
import info.zalbebex.pro.util.EmptyUtil;
import info.zalbebex.pro.util.HandleRequestError;
import info.zalbebex.pro.util.HtmlParseUtils;
import info.zalbebex.pro.util.HttpParamUtil;
import info.zalbebex.pro.util.JsoupUtils;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableSource;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * 更多番剧数据
 */
public class AnimeMoreModel {

  /**
   * Picks the parser for sourceLink; when no WebParse matches, the stream fails with an error
   * naming the address instead of parsing.
   */
  private static ObservableSource<BasePagingResult<Anime>> parseFallbackList(String sourceLink, Document doc)
      throws Throwable {
    WebParse webParse = WebParse.getInstance(sourceLink);
    if (webParse == null) {
      return Observable.error(new Exception("未知地址错误:" + sourceLink));
    }
    return Observable.just(webParse.moreListData(doc));
  }

  /**
   * Parses doc with the WebParse chosen for sourceUrl; the movie-host branch of loadAnimeList uses
   * it.
   */
  private static ObservableSource parseMoreListDoc(String sourceUrl, Document doc) throws Throwable {
    return Observable.just(WebParse.getInstance(sourceUrl).moreListData(doc));
  }

  /**
   * Fallback for mirror pages: it swaps AGE_MIRROR_HOST for AGE_HOST in the already-paged URL and
   * asks the JSON API for the same page. The error itself is not inspected.
   */
  private ObservableSource<BasePagingResult<Anime>> retryAgeList(String sourceUrl, int retryPage, Throwable throwable)
      throws Throwable {
    String fallbackUrl = sourceUrl.replace(Api.AGE_MIRROR_HOST, Api.AGE_HOST);
    return loadAgeList(fallbackUrl, retryPage);
  }

  /**
   * Reads each div.video_item: the link is forced to https, the image is resolved against the
   * mirror host, and the info span becomes the update text.
   */
  private static ObservableSource<BasePagingResult<Anime>> parseVideoItems(String sourceUrl, Document doc)
      throws Throwable {
    BasePagingResult<Anime> result = new BasePagingResult<>();
    List<Anime> animes = new ArrayList<>();
    for (Element item : doc.select("div.video_item")) {
      Anime anime = new Anime();
      Element anchor = item.selectFirst("a");
      Node image = item.selectFirst("img");
      anime.setLink(anchor.attr("href").replace("http://", "https://"));
      anime.setTitle(anchor.text());
      String img = image.attr("data-original");
      anime.setImg(HtmlParseUtils.resolveUrl(Api.AGE_MIRROR_HOST, img));
      anime.setUpdate(item.selectFirst("span.video_item--info").text());
      animes.add(anime);
    }
    result.setResults(animes);
    // A URL containing update is a single page, so hasMore is false there; other lists continue as
    // long as a page yields items.
    if (sourceUrl.contains("update")) {
      result.setHasMore(false);
    } else {
      result.setHasMore(EmptyUtil.isNotEmpty(animes));
    }
    return Observable.just(result);
  }

  /**
   * Fetches the already-paged URL and parses it with the WebParse for that URL; requestPage is
   * already part of the URL.
   */
  private Observable<BasePagingResult<Anime>> loadMoreList(String requestUrl, int requestPage) {
    return JsoupUtils.fetchDocument(requestUrl)
        .flatMap(doc -> parseMoreListPage(requestUrl, doc));
  }

  private Observable<BasePagingResult<Anime>> loadPagedHtml(String requestUrl, int requestPage) {
    // Paged mirror lists take the page as a path segment, so .../list with page 2 becomes
    // .../list/2; update URLs are fetched as given.
    if (!requestUrl.contains("update")) {
      requestUrl = requestUrl + "/" + requestPage;
    }
    String finalUrl = requestUrl;

    // The 5 s timeout sits before onErrorResumeNext, so a slow fetch also falls back to the AGE
    // JSON list.
    return JsoupUtils.fetchDocument(finalUrl)
        .flatMap(d -> parseVideoItems(finalUrl, d))
        .timeout(5, TimeUnit.SECONDS)
        .onErrorResumeNext(err -> this.retryAgeList(finalUrl, requestPage, err));
  }

  /**
   * Maps the JSON list into Anime entries, resolving small pictures and hrefs against AGE_HOST;
   * when the video list is empty, the page is empty.
   */
  private static ObservableSource parseAgeList(AgeMoreList ageData) throws Throwable {
    BasePagingResult<Anime> result = new BasePagingResult<>();
    List<Anime> animes = new ArrayList<>();
    if (EmptyUtil.isNotEmpty(ageData.getVideos())) {
      for (AgeHomeList.HomeItem item : ageData.getVideos()) {
        Anime anime = new Anime();
        anime.setImg(HtmlParseUtils.resolveUrl(Api.AGE_HOST, item.getPicSmall()));
        anime.setTitle(item.getTitle());
        anime.setLink(Api.AGE_HOST + item.getHref());
        anime.setUpdate(item.getNewTitle());
        animes.add(anime);
      }
    }
    result.setResults(animes);
    // 30 matches the page size that loadAgeList requests, so a full page means more may follow: 30
    // items give hasMore true, 29 give false.
    result.setHasMore(animes.size() >= 30);
    return Observable.just(result);
  }

  /**
   * Parses the same way as parseMoreListDoc; loadMoreList uses it.
   */
  private static ObservableSource parseMoreListPage(String sourceUrl, Document doc)
      throws Throwable {
    return Observable.just(WebParse.getInstance(sourceUrl).moreListData(doc));
  }

  /**
   * Times out after 8 s and moves to an alternate host on failure; loadAnimeList adds no outer
   * timeout on top, so the fallback is reached.
   */
  private Observable<BasePagingResult<Anime>> loadFallbackPage(String requestUrl) {
    // handleLoadError calls back into this method, so each alternate host gets its own 8 s limit
    // and its own error handler.
    return JsoupUtils.fetchDocument(requestUrl)
        .flatMap(doc -> parseFallbackList(requestUrl, doc))
        .timeout(8, TimeUnit.SECONDS)
        .onErrorResumeNext(err -> this.handleLoadError(requestUrl, err));
  }

  /**
   * Asks AgeService for the requested page with a page size of 30 and converts the reply through
   * parseAgeList.
   */
  private Observable<BasePagingResult<Anime>> loadAgeList(String requestUrl, int requestPage) {
    return UseCase.get(AgeService.class)
        .getMoreList(requestUrl, requestPage, 30)
        .flatMap(ageData -> parseAgeList(ageData));
  }

  /**
   * Chooses a loader from the URL. Branches that return early carry their own timeout and error
   * recovery; the others fall through to the 5 s timeout at the end.
   */
  public Observable<BasePagingResult<Anime>> loadAnimeList(String requestUrl, int requestPage) {
    // The origin is used only to match GENERIC_HOSTS and MOVIE_HOSTS.
    String host = HttpParamUtil.getOrigin(requestUrl);
    Observable<BasePagingResult<Anime>> request;

    // An empty URL yields an error stream instead of a request, and that stream is still wrapped
    // in the timeout below.
    if (EmptyUtil.isEmpty(requestUrl)) {
      request = Observable.error(new Exception("数据异常"));
    } else if (requestUrl.startsWith(Api.AGE_MIRROR_HOST)) {
      return loadPagedHtml(requestUrl, requestPage);
    } else if (Api.GENERIC_HOSTS.contains(host)) {
      if (requestPage > 1) {
        // The page number goes in before ---.html, so .../abc---.html with page 3 becomes
        // .../abc3---.html. Page 1 uses the URL unchanged.
        requestUrl = requestUrl.replace("---.html", requestPage + "---.html");
      }
      return loadFallbackPage(requestUrl);
    } else if (requestUrl.startsWith(Api.UNDERSCORE_PAGE_HOST)) {
      if (requestPage > 1) {
        // list.html with page 2 becomes list_2.html; every .html in the URL is replaced.
        requestUrl = requestUrl.replace(".html", "_" + requestPage + ".html");
      }
      request = loadMoreList(requestUrl, requestPage);
    } else if (requestUrl.startsWith(Api.GLOVE_HOST)) {
      if (requestPage > 1) {
        // .../type---/ with page 2 becomes .../type2---/.
        requestUrl = requestUrl.replace("---/", requestPage + "---/");
      }
      request = loadMoreList(requestUrl, requestPage);
    } else if (Api.MOVIE_HOSTS.contains(host)) {
      // There are two URL forms. With a dash, everything after the first dash is replaced, so
      // show-1.html with page 2 gives show-2.html. Without a dash, .../label/new.html with page 2
      // gives .../new/2.html.
      if (requestUrl.contains("-")) {
        if (requestPage > 1) {
          String[] segments = requestUrl.split("-");
          requestUrl = segments[0] + "-" + requestPage + ".html";
        }
      } else if (requestPage > 1) {
        requestUrl = requestUrl.replace(".html", "/" + requestPage + ".html").replace("/label", "");
      }
      // pageUrl is an effectively final copy of the rewritten URL, so the lambda can capture it.
      String pageUrl = requestUrl;
      request = JsoupUtils.fetchDocument(requestUrl)
          .flatMap(doc -> parseMoreListDoc(pageUrl, doc));
    } else {
      // URLs that match no known host go through the fallback loader, which also tries alternate
      // hosts on failure.
      return loadFallbackPage(requestUrl);
    }
    return request.timeout(5, TimeUnit.SECONDS);
  }

  /**
   * Logs the error, then asks HandleRequestError for an alternate host. A non-empty answer
   * restarts loadFallbackPage on that host; an empty one ends with a generic failure.
   */
  private ObservableSource<BasePagingResult<Anime>> handleLoadError(String requestUrl, Throwable err) throws Throwable {
    err.printStackTrace();
    String fallbackHost = HandleRequestError.switchToAlternateHost(requestUrl);
    if (EmptyUtil.isNotEmpty(fallbackHost)) {
      return loadFallbackPage(fallbackHost);
    }
    return Observable.error(new Exception("数据获取失败!"));
  }
}
