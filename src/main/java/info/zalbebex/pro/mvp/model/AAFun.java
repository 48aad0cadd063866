/*
 * Parses one site's HTML pages into the app's entities by overriding the WebParse hooks for
 * detail, play, search and home pages, and for spotting error video URLs. Each method reads a
 * jsoup Document that was fetched elsewhere and relies on the inherited domain and link fields.
 * Every relative href is prefixed with domain, and link is the page's own address, which playData
 * compares against. Detail and play pages both read their episode lists from ul#hl-plays-list and
 * reorder the lines in the same way, so line indexes agree between the two.
 */
package info.zalbebex.pro.mvp.model;

import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.nodes.Node;
import org.jsoup.select.Elements;

import info.zalbebex.pro.mvp.model.entity.Anime;
import info.zalbebex.pro.mvp.model.entity.AnimeDetail;
import info.zalbebex.pro.mvp.model.entity.BasePagingResult;
import info.zalbebex.pro.mvp.model.entity.Episode;
import info.zalbebex.pro.mvp.model.entity.HomeData;
import info.zalbebex.pro.mvp.model.entity.PlayDetail;
import info.zalbebex.pro.mvp.model.entity.SearchItem;
import info.zalbebex.pro.mvp.model.webs.WebParse;
import info.zalbebex.pro.util.ApiUtils;
import info.zalbebex.pro.util.EmptyUtil;
import info.zalbebex.pro.util.HtmlParseUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AAFun extends WebParse {

    @Override
    public boolean isErrorVideoUrl(String url) {
        // URLs that start with ApiUtils.errorVideoPrefix count as errors here; any other URL goes
        // to the base class check.
        if (url.startsWith(ApiUtils.errorVideoPrefix)) {
            return true;
        }
        return super.isErrorVideoUrl(url);
    }

    @Override
    public AnimeDetail detailData(Document document) {
        AnimeDetail detail = new AnimeDetail();
        // The thumbnail span carries both the cover (data-original) and the title, so one lookup
        // serves both; the area and intro come from the first matching menu link and content span.
        Node pic = document.selectFirst("span.hl-item-thumb");
        String cover = pic.attr("data-original");
        // resolveUrl resolves relative cover paths against domain; episode hrefs are only
        // prefixed.
        detail.setCover(HtmlParseUtils.resolveUrl(domain, cover));
        detail.setTitle(pic.attr("title"));
        detail.setArea(document.selectFirst("a.hl-data-menu").text());
        detail.setIntro(document.selectFirst("span.hl-content-text").text());

        // Each ul#hl-plays-list is one playback line, and its anchors become that line's episodes
        // in page order.
        Elements plays = document.select("ul#hl-plays-list");
        List<List<Episode>> sources = new ArrayList<>();
        for (Element eleSource : plays) {
            Elements eleEpisodes = eleSource.select("a");
            List<Episode> episodes = new ArrayList<>();
            for (Element eleEpisode : eleEpisodes) {
                // Anchors labelled 展开全部 are left out of the episode list.
                if ("展开全部".equals(eleEpisode.text())) {
                    continue;
                }
                Episode episode = new Episode();
                // The link is domain plus the raw href, the same form playData compares with link
                // to find the current episode.
                episode.setLink(domain + eleEpisode.attr("href"));
                episode.setName(eleEpisode.text());
                episodes.add(episode);
            }
            sources.add(episodes);
        }
        // Lines are reordered by count. With two, [A, B] becomes [B, A]. With three, the first
        // moves to the end, so [A, B, C] becomes [B, C, A]. Any other count keeps page order.
        // playData applies the same order.
        if (sources.size() == 2) {
            Collections.reverse(sources);
        } else if (sources.size() == 3) {
            List<Episode> episodes = sources.remove(0);
            sources.add(episodes);
        }
        detail.setEpisodes(sources);
        return detail;
    }

    @Override
    public PlayDetail playData(Document document) {
        PlayDetail detail = new PlayDetail();
        // A div.jump block with an a#href that points somewhere other than link sends the player
        // to another play page; in that case only a reload link is returned, with no episodes or
        // play link.
        Element ele = document.selectFirst("div.jump");
        if (ele != null) { // 跳转播放
            ele = ele.selectFirst("a#href");
            if (ele != null) {
                if (!this.link.equals(ele.attr("href"))) {
                    String reLink = ele.attr("href");
                    // The slice of href runs from its last /id/ to its last dot, and the slice of
                    // link runs from its last /id/ to /sid. Example: link
                    // .../id/5/sid/1/nid/2.html and href .../id/9.html give reloadId /id/9 and sid
                    // /id/5, so the reload link is .../id/9/sid/1/nid/2.html.
                    String reloadId = reLink.substring(reLink.lastIndexOf("/id/"), reLink.lastIndexOf("."));
                    String sid = this.link.substring(this.link.lastIndexOf("/id/"), this.link.lastIndexOf("/sid"));
                    detail.setReloadLink(this.link.replace(sid, reloadId));
                    return detail;
                }
            }
        }
        // Reached when there is no jump block, the block has no a#href, or its href equals link.
        detail.setPlayLink(this.link);
        detail.setTitle(document.selectFirst("span.hl-infos-title").ownText());
        Elements ul = document.select("ul#hl-plays-list");
        List<List<Episode>> sources = new ArrayList<>();
        // f counts only the lists that have anchors, so it equals the index each list gets in
        // sources. defaultLine records that index for the list holding the current episode, or
        // stays -1.
        int f = 0;
        int defaultLine = -1;
        for (int i = 0; i < ul.size(); i++) {
            Elements a = ul.get(i).select("a");
            if (EmptyUtil.isEmpty(a)) {
                continue;
            }
            List<Episode> episodes = new ArrayList<>();
            for (Element eleEpisode : a) {
                Episode episode = new Episode();
                // The placeholder anchors ... and 展开全部 are skipped, and the Episode created just
                // above is dropped.
                if ("...".equals(eleEpisode.text()) || "展开全部".equals(eleEpisode.text())) {
                    continue;
                }
                String title = eleEpisode.text();
                String href = domain + eleEpisode.attr("href");
                // The current episode is found by an exact string match of domain + href against
                // link. If several lines contain that href, the last one becomes defaultLine.
                boolean isCurrentVideo = href.equals(link);
                if (isCurrentVideo) {
                    defaultLine = f;
                }
                episode.setName(title);
                episode.setLink(href);
                episode.setSelect(isCurrentVideo);
                episodes.add(episode);
            }
            // A list whose anchors are all skipped is still added as an empty line and still
            // advances f.
            f++;
            sources.add(episodes);
        }
        // defaultLine is remapped to follow the reorder. With two lines, 0 and 1 swap (1 - d).
        // With three, the rotation sends old index 0 to 2, 1 to 0 and 2 to 1, which is (d + 2) %
        // 3.
        if (sources.size() == 2) {
            Collections.reverse(sources);
            if (defaultLine >= 0) {
                defaultLine = 1 - defaultLine;
            }
        } else if (sources.size() == 3) {
            List<Episode> episodes = sources.remove(0);
            sources.add(episodes);
            if (defaultLine >= 0) {
                defaultLine = (defaultLine + 2) % 3;
            }
        }
        // When no episode matches, setDefaultLine is not called and PlayDetail keeps its own
        // default.
        if (defaultLine >= 0) {
            detail.setDefaultLine(defaultLine);
        }
        detail.setEpisodes(sources);
        return detail;
    }


    @Override
    public BasePagingResult<SearchItem> searchData(Document document, String key, int page) {
        // The result is tagged with link and page; if the page has no ul.hl-one-list, it is
        // returned without any results set.
        BasePagingResult<SearchItem> result = new BasePagingResult<>(link, page);
        if (document.selectFirst("ul.hl-one-list") == null) {
            return result;
        }
        Elements nodes = document.selectFirst("ul.hl-one-list").select("div.hl-item-wrap");
        List<SearchItem> items = new ArrayList<>();
        for (Element node : nodes) {
            SearchItem item = new SearchItem();
            // Each entry's thumbnail anchor supplies the title, cover, link and the optional
            // remarks span used as the status.
            Element pic = node.selectFirst("a.hl-item-thumb");
            String title = pic.attr("title");
            // Titles rejected by the inherited isFilter are dropped, but they still count toward
            // hasMore below.
            if (isFilter(title)) continue;
            String cover = pic.attr("data-original");

            item.setCover(HtmlParseUtils.resolveUrl(domain, cover));
            item.setLink(domain + pic.attr("href"));
            item.setTitle(title);
            Element eleRemark = pic.selectFirst("span.remarks");
            if (eleRemark != null) {
                item.setStatus(eleRemark.text());
            }
            items.add(item);
        }
        result.setResults(items);
        // Paging stops at the first page without entries, filtered or not.
        result.setHasMore(!nodes.isEmpty());
        return result;
    }

    /**
     * Home page: each block (div.hl-rb) with a title is one module; its entries are read like the
     * search list's. Blocks without a title or entries are left out.
     */
    @Override
    public HomeData homeData(Document document) {
        List<HomeData.AnimeModule> modules = new ArrayList<>();
        for (Element block : document.select("div.hl-rb")) {
            Element head = block.selectFirst("h2");
            Elements pics = block.select("a.hl-item-thumb");
            if (head == null || pics.isEmpty()) continue;
            List<Anime> animes = new ArrayList<>();
            for (Element pic : pics) {
                String title = pic.attr("title");
                if (isFilter(title)) continue;
                Anime anime = new Anime();
                anime.setTitle(title);
                // The cover is resolved against domain and the link is domain plus the href, the
                // same as in searchData.
                anime.setImg(HtmlParseUtils.resolveUrl(domain, pic.attr("data-original")));
                anime.setLink(domain + pic.attr("href"));
                Element remark = pic.selectFirst("span.remarks");
                if (remark != null) {
                    anime.setUpdate(remark.text());
                }
                animes.add(anime);
            }
            // A block whose entries are all rejected by isFilter is still added, with an empty
            // anime list.
            HomeData.AnimeModule module = new HomeData.AnimeModule();
            module.setTitle(head.text());
            module.setAnimes(animes);
            modules.add(module);
        }
        HomeData homeData = new HomeData();
        homeData.setAnimeModules(modules);
        return homeData;
    }
}
