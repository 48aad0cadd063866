package info.zalbebex.pro.mvp.model.webs;

import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

import info.zalbebex.pro.mvp.model.entity.AnimeDetail;
import info.zalbebex.pro.mvp.model.entity.BasePagingResult;
import info.zalbebex.pro.mvp.model.entity.Episode;
import info.zalbebex.pro.mvp.model.entity.PlayDetail;
import info.zalbebex.pro.mvp.model.entity.SearchItem;
import info.zalbebex.pro.util.EmptyUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Parser for the comic-site page markup shared by the comic sources:
 * search page: "div.comic-item" blocks, each with a link "a[href]", the name in ".comic-title"
 * (else the link's title attribute), a cover "img", and optional ".comic-update" / ".comic-tags";
 * detail page: ".comic-title", "img.comic-cover", optional ".comic-author", ".comic-tags",
 * ".comic-intro", and the chapters as "ul.chapter-list a[href]", newest first;
 * chapter page: ".chapter-title" (else the page title), the page images
 * "div.chapter-images img", and the links "a.chapter-prev" / "a.chapter-next" (left out or
 * without href at either end).
 * Images take the first non-empty of data-original, data-src and src.
 */
public abstract class ComicParse extends WebParse {

    @Override
    public BasePagingResult<SearchItem> searchData(Document document, String key, int page) {
        BasePagingResult<SearchItem> result = new BasePagingResult<>(link, page);
        List<SearchItem> items = new ArrayList<>();
        for (Element node : document.select("div.comic-item")) {
            Element a = node.selectFirst("a[href]");
            if (a == null) {
                continue;
            }
            String title = text(node, ".comic-title");
            if (EmptyUtil.isEmpty(title)) {
                title = a.attr("title");
            }
            // Filtered titles are dropped before any other field is read.
            if (EmptyUtil.isEmpty(title) || isFilter(title)) {
                continue;
            }
            SearchItem item = new SearchItem();
            item.setTitle(title);
            item.setLink(absUrl(a.attr("href")));
            item.setCover(image(node.selectFirst("img")));
            item.setStatus(text(node, ".comic-update"));
            item.setTags(text(node, ".comic-tags"));
            item.setComic(true);
            items.add(item);
        }
        result.setResults(items);
        // Paging stops at the first page without comic items, filtered or not.
        result.setHasMore(!document.select("div.comic-item").isEmpty());
        return result;
    }

    @Override
    public AnimeDetail detailData(Document document) {
        AnimeDetail detail = new AnimeDetail();
        detail.setLink(link);
        detail.setTitle(text(document, ".comic-title"));
        detail.setCover(image(document.selectFirst("img.comic-cover")));
        detail.setArea(text(document, ".comic-author"));
        detail.setTags(text(document, ".comic-tags"));
        detail.setIntro(text(document, ".comic-intro"));
        List<Episode> chapters = new ArrayList<>();
        for (Element a : document.select("ul.chapter-list a[href]")) {
            String href = absUrl(a.attr("href"));
            if (href == null) {
                continue;
            }
            Episode chapter = new Episode();
            chapter.setName(a.text());
            chapter.setLink(href);
            chapters.add(chapter);
        }
        // Chapters come newest first, so ascending stays false and the reader reverses them.
        detail.setEpisode(chapters);
        return detail;
    }

    @Override
    public PlayDetail playData(Document document) {
        PlayDetail detail = new PlayDetail();
        detail.setPlayLink(link);
        detail.setTitle(text(document, ".comic-title"));
        String number = text(document, ".chapter-title");
        if (number == null) {
            number = document.title();
        }
        detail.setNumber(number);
        List<Episode> pages = new ArrayList<>();
        for (Element img : document.select("div.chapter-images img")) {
            String src = image(img);
            if (src == null) {
                continue;
            }
            Episode episode = new Episode();
            episode.setLink(src);
            pages.add(episode);
        }
        // Page rows are named "<chapter> <page>/<total>" with their number from 1 and the total,
        // as the reader's slider and chapter lookups expect.
        for (int i = 0; i < pages.size(); i++) {
            pages.get(i).setName(number + " " + (i + 1) + "/" + pages.size());
            pages.get(i).setNumber(i + 1);
            pages.get(i).setTotal(pages.size());
        }
        detail.setEpisode(pages);
        detail.setComics(new PlayDetail.Comics(href(document, "a.chapter-prev"),
                href(document, "a.chapter-next")));
        return detail;
    }

    /** Trimmed text of the first match, or null. */
    protected static String text(Element root, String css) {
        Element element = root.selectFirst(css);
        if (element == null) {
            return null;
        }
        String text = element.text().trim();
        return text.isEmpty() ? null : text;
    }

    /** Absolute address of the first match's href, or null. */
    protected String href(Element root, String css) {
        Element element = root.selectFirst(css);
        return element == null ? null : absUrl(element.attr("href"));
    }

    /** Absolute address of a lazy-loaded or plain image, or null. */
    protected String image(Element img) {
        if (img == null) {
            return null;
        }
        for (String key : new String[]{"data-original", "data-src", "src"}) {
            String src = img.attr(key);
            if (EmptyUtil.isNotEmpty(src.trim())) {
                return absUrl(src);
            }
        }
        return null;
    }
}
