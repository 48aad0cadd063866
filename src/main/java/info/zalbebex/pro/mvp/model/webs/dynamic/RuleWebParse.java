package info.zalbebex.pro.mvp.model.webs.dynamic;

import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

import info.zalbebex.pro.mvp.model.entity.AnimeDetail;
import info.zalbebex.pro.mvp.model.entity.BasePagingResult;
import info.zalbebex.pro.mvp.model.entity.Episode;
import info.zalbebex.pro.mvp.model.entity.SearchItem;
import info.zalbebex.pro.mvp.model.webs.WebParse;
import info.zalbebex.pro.util.EmptyUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Parser that reads a site's pages with the CSS rules of its local SiteRule.
 */
public class RuleWebParse extends WebParse {

    private final SiteRule rule;

    public RuleWebParse(SiteRule rule) {
        this.rule = rule;
    }

    @Override
    public BasePagingResult<SearchItem> searchData(Document document, String key, int page) {
        BasePagingResult<SearchItem> result = new BasePagingResult<>(link, page);
        List<SearchItem> items = new ArrayList<>();
        SiteRule.SearchRule search = rule.getSearch();
        if (search == null || EmptyUtil.isEmpty(search.getList())) {
            throw new IllegalStateException("[" + rule.getSiteName() + "] 未配置搜索规则");
        }
        SiteRule.CaptchaRule captcha = search.getCaptcha();
        if (captcha != null && isCaptchaPage(document, captcha)) {
            // A title holding "验证" makes the search screen open this page for manual checking.
            SearchItem item = new SearchItem();
            item.setTitle("[" + rule.getSiteName() + "] 需要搜索验证, 点击进行验证");
            item.setLink(link);
            items.add(item);
            result.setResults(items);
            result.setHasMore(false);
            return result;
        }
        for (Element node : document.select(search.getList())) {
            String title = pick(node, search.getTitle(), null);
            String href = absUrl(pick(node, search.getLink(), "href"));
            if (EmptyUtil.isEmpty(title) || href == null || isFilter(title)) {
                continue;
            }
            SearchItem item = new SearchItem();
            item.setTitle(title);
            item.setLink(href);
            items.add(item);
        }
        result.setResults(items);
        // Paging stops at the first page without list entries, filtered or not.
        result.setHasMore(!document.select(search.getList()).isEmpty());
        return result;
    }

    @Override
    public AnimeDetail detailData(Document document) {
        SiteRule.DetailRule detailRule = rule.getDetail();
        if (detailRule == null || EmptyUtil.isEmpty(detailRule.getEpisodeList())) {
            throw new IllegalStateException("[" + rule.getSiteName() + "] 未配置详情规则");
        }
        AnimeDetail detail = new AnimeDetail();
        detail.setLink(link);
        detail.setTitle(document.title());
        List<List<Episode>> lines = new ArrayList<>();
        for (Element group : document.select(detailRule.getEpisodeList())) {
            List<String> names = pickAll(group, detailRule.getEpisodeName(), null);
            List<String> links = pickAll(group, detailRule.getEpisodeLink(), "href");
            List<Episode> episodes = new ArrayList<>();
            for (int i = 0; i < Math.min(names.size(), links.size()); i++) {
                String href = absUrl(links.get(i));
                if (href == null) {
                    continue;
                }
                Episode episode = new Episode();
                episode.setName(names.get(i));
                episode.setLink(href);
                episodes.add(episode);
            }
            // Lines without episodes are left out.
            if (EmptyUtil.isNotEmpty(episodes)) {
                lines.add(episodes);
            }
        }
        detail.setEpisodes(lines);
        return detail;
    }

    private static boolean isCaptchaPage(Document document, SiteRule.CaptchaRule captcha) {
        if (EmptyUtil.isEmpty(captcha.getSelector()) || document.selectFirst(captcha.getSelector()) == null) {
            return false;
        }
        return EmptyUtil.isEmpty(captcha.getKeyword()) || document.text().contains(captcha.getKeyword());
    }

    /**
     * Value of the first element that a "selector[@attribute]" rule selects inside root: the
     * attribute, or defaultAttr, or else the element's text. Null when nothing matches.
     */
    private static String pick(Element root, String ruleValue, String defaultAttr) {
        List<String> values = pickAll(root, ruleValue, defaultAttr);
        return values.isEmpty() ? null : values.get(0);
    }

    private static List<String> pickAll(Element root, String ruleValue, String defaultAttr) {
        if (ruleValue == null) {
            return Collections.emptyList();
        }
        String css = ruleValue.trim();
        String attr = defaultAttr;
        int at = css.lastIndexOf('@');
        // An "@" inside a bracketed attribute selector is part of the selector.
        if (at >= 0 && css.indexOf(']', at) < 0) {
            attr = css.substring(at + 1).trim();
            css = css.substring(0, at).trim();
        }
        Elements elements = css.isEmpty() ? new Elements(root) : root.select(css);
        List<String> values = new ArrayList<>();
        for (Element element : elements) {
            String value;
            if (EmptyUtil.isEmpty(attr) || "text".equals(attr)) {
                value = element.text();
            } else if (element.hasAttr(attr)) {
                value = element.attr(attr);
            } else {
                // A container (e.g. "li") holding the link: its first child with the attribute.
                Element inner = element.selectFirst("[" + attr + "]");
                value = inner == null ? "" : inner.attr(attr);
            }
            values.add(value.trim());
        }
        return values;
    }
}
