#!/usr/bin/env bash
# generate-test-resources: androidx.test's classes onto the test class path, and Robolectric's
# test_config.properties pointing at the manifest and the linked resources.
set -euo pipefail
out=${1:-target}
tc=$out/test-classes; mkdir -p "$tc/com/android/tools" "$out/test-aars-x"
for a in "$out"/test-aars/*.aar; do
  n=$(basename "$a" .aar)
  # The marker lives in test-classes, so a new test-classes gets the classes again.
  if [ ! -f "$tc/.$n.done" ]; then
    mkdir -p "$out/test-aars-x/$n"; unzip -q -o "$a" -d "$out/test-aars-x/$n"
    unzip -q -o "$out/test-aars-x/$n/classes.jar" -d "$tc"
    touch "$tc/.$n.done"
  fi
done
abs=$(cd "$out" && pwd)
cat > "$tc/com/android/tools/test_config.properties" <<EOP
android_merged_manifest=$(pwd)/src/main/AndroidManifest.xml
android_resource_apk=$abs/resources.ap_
android_custom_package=info.zalbebex.pro
EOP
