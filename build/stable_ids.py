"""Turns the given R.java into aapt2's --stable-ids lines, or (--check) compares it with aapt2's R."""
import os, re, sys

PKG = "info.zalbebex.pro"


def ids(path):
    out, kind = {}, None
    for line in open(path, encoding="utf-8"):
        m = re.match(r"\s*public static final class (\w+)", line)
        if m:
            kind = m.group(1)
            continue
        m = re.match(r"\s*public static (?:final )?int (\w+)\s*=\s*(0x[0-9a-fA-F]+|\d+);", line)
        if m and kind != "styleable":
            out[(kind, m.group(1))] = int(m.group(2), 0)
    return out


def style_names(res):
    """Style names with their dots, keyed by the underscored form R.java uses."""
    names = {}
    for root, _, files in os.walk(res):
        for f in files:
            if f.endswith(".xml") and "values" in root:
                for n in re.findall(r'<style\s+name="([^"]+)"', open(os.path.join(root, f), encoding="utf-8").read()):
                    names[n.replace(".", "_")] = n
    return names


if sys.argv[1] == "--check":
    given, made = ids(sys.argv[2]), ids(sys.argv[3])
    wrong = [k for k in given if k in made and made[k] != given[k]]
    missing = [k for k in given if k not in made]
    if missing:
        print("resources: %d ids of R.java have no resource yet" % len(missing))
    if wrong:
        sys.exit("resources: ids not pinned: %s" % wrong[:20])
else:
    styles = style_names(sys.argv[2])
    for (kind, name), v in sorted(ids(sys.argv[1]).items(), key=lambda kv: kv[1]):
        if kind == "style":
            name = styles.get(name, name)
        print("%s:%s/%s = 0x%08x" % (PKG, kind, name, v))
