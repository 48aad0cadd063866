package info.zalbebex.pro.mvp.model.webs.dynamic;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import info.zalbebex.pro.util.EmptyUtil;
import info.zalbebex.pro.util.Utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Local store of the user's site rules. Each rule is one JSON file named after its origin in the
 * app's "site_rules" folder; "index.json" there lists name, origin and type of every rule. The
 * index is held in memory once loaded, rules once read.
 */
public class LocalRuleCacheManager {

    private static final String DIR = "site_rules";
    private static final String INDEX = "index.json";

    private static volatile LocalRuleCacheManager instance;

    private final Gson gson = new Gson();
    private final Map<String, SiteRule> rules = new HashMap<>();
    private List<SiteRuleMeta> metas;

    public static LocalRuleCacheManager getInstance() {
        if (instance == null) {
            synchronized (LocalRuleCacheManager.class) {
                if (instance == null) {
                    instance = new LocalRuleCacheManager();
                }
            }
        }
        return instance;
    }

    /**
     * Reads the index from disk on first call; an absent or unreadable index is empty.
     */
    public synchronized void ensureIndexLoaded() {
        if (metas != null) {
            return;
        }
        metas = new ArrayList<>();
        File index = new File(dir(), INDEX);
        if (!index.exists()) {
            return;
        }
        try {
            String json = read(index);
            List<SiteRuleMeta> saved = gson.fromJson(json, new TypeToken<List<SiteRuleMeta>>() {
            }.getType());
            if (saved != null) {
                metas.addAll(saved);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** A copy of the index, in the order the rules were added. */
    public synchronized List<SiteRuleMeta> getRuleMetas() {
        ensureIndexLoaded();
        return new ArrayList<>(metas);
    }

    /** The rule stored for this origin (a trailing "/" is ignored), or null. */
    public synchronized SiteRule getRuleByDomain(String domain) {
        String key = key(domain);
        if (findMeta(key) == null) {
            return null;
        }
        SiteRule rule = rules.get(key);
        if (rule == null) {
            try {
                File file = ruleFile(key);
                if (file.exists()) {
                    rule = gson.fromJson(read(file), SiteRule.class);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (rule != null) {
                rules.put(key, rule);
            }
        }
        return rule;
    }

    /** The site name stored for this origin, or null. */
    public synchronized String getSiteNameByDomain(String domain) {
        SiteRuleMeta meta = findMeta(key(domain));
        return meta == null ? null : meta.getSiteName();
    }

    public synchronized boolean ruleExists(String domain) {
        return findMeta(key(domain)) != null;
    }

    public synchronized boolean siteNameExists(String name) {
        ensureIndexLoaded();
        for (SiteRuleMeta meta : metas) {
            if (meta.getSiteName() != null && meta.getSiteName().equals(name)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Writes the rule under its origin and updates the index; false when it has no origin or the
     * files cannot be written.
     */
    public synchronized boolean addOrUpdateRule(SiteRule rule) {
        String key = key(rule == null ? null : rule.getDomain());
        if (EmptyUtil.isEmpty(key)) {
            return false;
        }
        ensureIndexLoaded();
        List<SiteRuleMeta> updated = new ArrayList<>(metas);
        SiteRuleMeta meta = new SiteRuleMeta(rule.getSiteName(), key, rule.getSiteType());
        SiteRuleMeta old = findMeta(key);
        if (old == null) {
            updated.add(meta);
        } else {
            updated.set(updated.indexOf(old), meta);
        }
        if (!write(ruleFile(key), gson.toJson(rule)) || !write(new File(dir(), INDEX), gson.toJson(updated))) {
            return false;
        }
        metas = updated;
        rules.put(key, rule);
        return true;
    }

    /** Removes the rule of this origin; false when there is none or the index cannot be written. */
    public synchronized boolean deleteRule(String domain) {
        String key = key(domain);
        SiteRuleMeta old = findMeta(key);
        if (old == null) {
            return false;
        }
        List<SiteRuleMeta> updated = new ArrayList<>(metas);
        updated.remove(old);
        if (!write(new File(dir(), INDEX), gson.toJson(updated))) {
            return false;
        }
        metas = updated;
        rules.remove(key);
        ruleFile(key).delete();
        return true;
    }

    /** The rule in a JSON text, or null when the text is not a rule. */
    public SiteRule importRuleFromJson(String json) {
        try {
            return gson.fromJson(json, SiteRule.class);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /** The rule as indented JSON, without the runtime search address. */
    public String exportRuleToJson(SiteRule rule) {
        return new GsonBuilder().setPrettyPrinting().disableHtmlEscaping().create().toJson(rule);
    }

    private SiteRuleMeta findMeta(String key) {
        ensureIndexLoaded();
        if (EmptyUtil.isEmpty(key)) {
            return null;
        }
        for (SiteRuleMeta meta : metas) {
            if (key.equals(meta.getDomain())) {
                return meta;
            }
        }
        return null;
    }

    /** Origin as stored: trimmed, without trailing "/". */
    private static String key(String domain) {
        if (domain == null) {
            return null;
        }
        String key = domain.trim();
        while (key.endsWith("/")) {
            key = key.substring(0, key.length() - 1);
        }
        return key;
    }

    private static File dir() {
        return new File(Utils.getApp().getFilesDir(), DIR);
    }

    private static File ruleFile(String key) {
        try {
            return new File(dir(), URLEncoder.encode(key, "UTF-8") + ".json");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String read(File file) throws IOException {
        try (InputStream in = new FileInputStream(file)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        }
    }

    /** Writes through a temporary file, so a failed write keeps the old content. */
    private static boolean write(File file, String text) {
        File parent = file.getParentFile();
        if (parent != null && !parent.exists() && !parent.mkdirs()) {
            return false;
        }
        File tmp = new File(file.getPath() + ".tmp");
        try (Writer writer = new OutputStreamWriter(new FileOutputStream(tmp), StandardCharsets.UTF_8)) {
            writer.write(text);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        return tmp.renameTo(file) || (file.delete() && tmp.renameTo(file));
    }

    /**
     * Index entry of a rule: site name, origin and type (0 video, 1 comics, 2 other).
     */
    public static class SiteRuleMeta {
        private String siteName;
        private String domain;
        private int siteType;

        public SiteRuleMeta(String siteName, String domain, int siteType) {
            this.siteName = siteName;
            this.domain = domain;
            this.siteType = siteType;
        }

        public String getSiteName() {
            return siteName;
        }

        public String getDomain() {
            return domain;
        }

        public int getSiteType() {
            return siteType;
        }
    }
}
