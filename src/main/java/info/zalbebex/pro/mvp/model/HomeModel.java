/*
 * Loads the home page data for a named source. getHomeData maps the source name to a loader.
 * EACG's page is parsed here by parseHomeModules, several names go to the HomeService API, and the
 * remaining names fetch a host's HTML and hand it to the WebParse chosen for that URL. The HTML
 * host path switches to alternate hosts from HandleRequestError while one is offered, and
 * retryWhen wraps every request except the early VIP error.
 */
package info.zalbebex.pro.mvp.model;

import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;
import com.privenix.core.http.cases.base.UseCase;

import info.zalbebex.pro.http.api.Api;
import info.zalbebex.pro.http.api.service.HomeService;
import info.zalbebex.pro.mvp.model.entity.Anime;
import info.zalbebex.pro.mvp.model.entity.HomeData;
import info.zalbebex.pro.mvp.model.webs.WebParse;
import info.zalbebex.pro.util.EmptyUtil;
import info.zalbebex.pro.util.HandleRequestError;
import info.zalbebex.pro.util.JsoupUtils;
import info.zalbebex.pro.util.cache.UserCache;
import info.zalbebex.pro.util.excep.NotVipException;
import info.zalbebex.pro.util.network.MyRetryWithDelay;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableSource;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * 首页数据
 */
public class HomeModel {

  /**
   * Parses doc with the WebParse picked for sourceUrl, so that site's homeData decides the
   * modules.
   */
  private static ObservableSource<HomeData> parseHomeData(String sourceUrl, Document doc) throws Throwable {
    return Observable.just(WebParse.getInstance(sourceUrl).homeData(doc));
  }

  /**
   * Each div.fed-part-layout inside div.fed-main-info that has an h2 becomes a module. A layout is
   * left out when its title contains one of four listed words or when it has no list items.
   */
  private static ObservableSource parseHomeModules(Document doc) throws Throwable {
    Elements layouts = doc.selectFirst("div.fed-main-info").select("div.fed-part-layout");
    HomeData homeData = new HomeData();
    List<HomeData.AnimeModule> modules = new ArrayList<>();
    for (Element layout : layouts) {
      Element header = layout.selectFirst("h2");
      if (header == null) {
        continue;
      }
      String moduleTitle = header.ownText();
      if (moduleTitle.contains("专题")
          || moduleTitle.contains("友情")
          || moduleTitle.contains("资讯")
          || moduleTitle.contains("漫画")) {
        continue;
      }
      Elements listItems = layout.select("li.fed-list-item");
      if (EmptyUtil.isEmpty(listItems)) {
        continue;
      }
      HomeData.AnimeModule module = new HomeData.AnimeModule();
      List<Anime> animes = new ArrayList<>();
      for (Element listItem : listItems) {
        Anime anime = new Anime();
        Element img = listItem.selectFirst("a");
        String src = img.attr("data-original");
        if (src.startsWith("//")) {
          src = "http:" + src;
        }
        anime.setImg(src);
        // The link is EACG_HOST plus the raw href. The remarks span is looked for inside the first
        // anchor, not in the whole item.
        anime.setLink(Api.EACG_HOST + img.attr("href"));
        anime.setTitle(listItem.selectFirst("a.fed-list-title").text());
        Element status = img.selectFirst("span.fed-list-remarks");
        if (status != null) {
          anime.setUpdate(status.text());
        }
        animes.add(anime);
      }
      module.setAnimes(animes);
      module.setTitle(moduleTitle);
      modules.add(module);
    }
    homeData.setAnimeModules(modules);
    return Observable.just(homeData);
  }

  /**
   * EACG's home page is fetched directly and parsed here, not through WebParse, under a 5 s limit.
   */
  private Observable<HomeData> loadEacgHome() {
    return JsoupUtils.fetchDocument(Api.EACG_HOST)
        .flatMap(doc -> parseHomeModules(doc))
        .timeout(5, TimeUnit.SECONDS);
  }

  /**
   * Logs the failure and reloads the home page from the alternate host, if one is returned.
   * loadHomeData installs this handler again, so fallbacks chain until no host is returned.
   */
  private ObservableSource<HomeData> handleHomeError(String sourceUrl, Throwable err) throws Throwable {
    err.printStackTrace();
    String fallbackHost = HandleRequestError.switchToAlternateHost(sourceUrl);
    if (EmptyUtil.isNotEmpty(fallbackHost)) {
      return loadHomeData(fallbackHost);
    }
    return Observable.error(new Exception("数据获取失败!"));
  }

  /**
   * The fetch, the site parse and the 8 s timeout come before the error handler, so a timeout also
   * triggers the host switch.
   */
  private Observable<HomeData> loadHomeData(String sourceUrl) {
    return JsoupUtils.fetchDocument(sourceUrl)
        .flatMap(doc -> parseHomeData(sourceUrl, doc))
        .timeout(8, TimeUnit.SECONDS)
        .onErrorResumeNext(err -> this.handleHomeError(sourceUrl, err));
  }

  public Observable<HomeData> getHomeData(String source) {
    Observable<HomeData> request;
    switch (source) {
      case "EACG":
        request = loadEacgHome();
        break;
      case "樱花":
        // Host lists are separated by |, and only the first entry is used here; for example, a|b
        // gives a.
        request = loadHomeData(Api.SAKURA_HOSTS.split("\\|")[0]);
        break;
      case "肥肥":
        request = loadHomeData(Api.FEIFEI_HOSTS.split("\\|")[0]);
        break;
      case "GLOVE":
        request = loadHomeData(Api.GLOVE_HOST);
        break;
      case "影视":
        // Returns early with NotVipException when the user is not an active VIP, so no request is
        // made and no retry happens.
        if (!UserCache.isVipActive()) {
          return Observable.error(new NotVipException("抱歉, 影视源需成为会员后解锁!"));
        }
        request = loadHomeData(Api.MOVIE_HOSTS.split("\\|")[0]);
        break;
      case "嘀哩哩":
      case "😊":
      case "超清":
      case "COMIC_MINE":
        // These names are passed to the HomeService API unchanged as the source parameter.
        request = UseCase.get(HomeService.class).getHomeData(source).timeout(5, TimeUnit.SECONDS);
        break;
      case "DM539":
      case "急速":
      // DM539, 急速 and any unrecognised name load the home page from DEFAULT_HOST.
      default:
        request = loadHomeData(Api.DEFAULT_HOST);
    }
    // The 5 s limit covers the EACG and HomeService branches; host loaders use their own 8 s limit
    // with alternate-host fallback. retryWhen is set with a count of 1 and 200 ms.
    return request
        .retryWhen(new MyRetryWithDelay(1, 200, TimeUnit.MILLISECONDS));
  }
}
