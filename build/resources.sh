#!/usr/bin/env bash
# Resource step (generate-sources): unpacks the AARs' classes into the class output, links the app's
# resources with the AARs' by aapt2 (ids pinned to the given R.java), and compiles the library R classes.
set -euo pipefail
out=${1:-target}
[ "${2:-false}" = true ] && { echo "resources: skipped"; exit 0; }
root=$(pwd)
manifest=${MANIFEST:-src/main/AndroidManifest.xml}; res=${RES:-src/main/res}
aars=$out/aars; x=$out/aar-x; classes=$out/classes; gen=$out/r-gen
mkdir -p "$x" "$classes"

# 1. AAR contents; support-library AARs last so the AndroidX copies of shared classes stay.
for a in $(ls "$aars"/*.aar | grep -v -e '/com.android.support' -e '/android.arch'; ls "$aars"/com.android.support*.aar "$aars"/android.arch*.aar 2>/dev/null); do
  n=$(basename "$a" .aar)
  if [ ! -f "$x/$n/.done" ]; then
    rm -rf "$x/$n"; mkdir -p "$x/$n"; unzip -q -o "$a" -d "$x/$n"
    for j in "$x/$n/classes.jar" "$x/$n"/libs/*.jar; do
      [ -f "$j" ] && unzip -q -n "$j" -d "$classes" || true
    done
    touch "$x/$n/.done"
  fi
done

# 2. aapt2 (an x86_64 binary: emulated on other machines)
a2dir=$out/aapt2
[ -x "$a2dir/aapt2" ] || { unzip -q -o "$a2dir/aapt2.jar" aapt2 -d "$a2dir"; chmod +x "$a2dir/aapt2"; }
aapt2="$a2dir/aapt2"
[ "$(uname -m)" = x86_64 ] || aapt2="qemu-x86_64 -L / $a2dir/aapt2"

stamp=$( (cat "$manifest" src/main/java/info/zalbebex/pro/R.java build/resources.sh build/stable_ids.py; find "$res" stubs/res -type f 2>/dev/null | sort | xargs cat; ls "$aars") | md5sum | cut -d' ' -f1)
if [ -f "$out/resources.ap_" ] && [ "$(cat "$out/res.stamp" 2>/dev/null)" = "$stamp" ]; then
  echo "resources: up to date"; exit 0
fi

rc=$out/res-compiled; mkdir -p "$rc"
pkgs=()
links=()
for d in $(ls "$aars"/com.android.support*.aar "$aars"/android.arch*.aar 2>/dev/null; ls "$aars"/*.aar | grep -v -e '/com.android.support' -e '/android.arch'); do
  n=$(basename "$d" .aar)
  p=$(python3 -c "import re,sys;print(re.search(r'package=\"([^\"]+)\"',open(sys.argv[1]).read()).group(1))" "$x/$n/AndroidManifest.xml")
  pkgs+=("$p")
  if [ -d "$x/$n/res" ] && [ -n "$(ls -A "$x/$n/res")" ]; then
    [ -f "$rc/$n.zip" ] || $aapt2 compile --dir "$x/$n/res" -o "$rc/$n.zip"
    links+=(-R "$rc/$n.zip")
  fi
done
# Stand-ins in stubs/ that bring their own R (resources in stubs/res/<package>)
for d in stubs/res/*/; do
  [ -d "$d" ] || continue
  p=$(basename "$d"); pkgs+=("$p")
  rm -f "$rc/stub-$p.zip"; $aapt2 compile --dir "$d" -o "$rc/stub-$p.zip"; links+=(-R "$rc/stub-$p.zip")
done
rm -f "$rc/app.zip"; $aapt2 compile --dir "$res" -o "$rc/app.zip"
python3 build/stable_ids.py src/main/java/info/zalbebex/pro/R.java "$res" > "$out/stable-ids.txt"
rm -rf "$gen"; mkdir -p "$gen"
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | grep -vx info.zalbebex.pro | paste -sd:)
$aapt2 link -o "$out/resources.ap_" -I "$a2dir/android-all.jar" --manifest "$manifest" \
  --auto-add-overlay "${links[@]}" -R "$rc/app.zip" --stable-ids "$out/stable-ids.txt" \
  --java "$gen" --extra-packages "$extra" --min-sdk-version 24 --target-sdk-version 34 \
  --no-version-vectors
# 3. The given R.java stays the app's R: check every id there came out the same.
python3 build/stable_ids.py --check src/main/java/info/zalbebex/pro/R.java "$gen/info/zalbebex/pro/R.java"
rm "$gen/info/zalbebex/pro/R.java"
find "$gen" -name R.java > "$out/r-files.txt"
javac -nowarn -encoding UTF-8 -d "$classes" @"$out/r-files.txt"
echo "$stamp" > "$out/res.stamp"
echo "resources: linked"
