#!/usr/bin/env bash
# Android build steps Maven has no plugin for: puts the AARs' classes on the class path
# and has Debian's aapt make R and the resource package that Robolectric loads.
set -euo pipefail
target=$1 framework=$2
base=$(cd "$(dirname "$0")/.." && pwd)
unpack() { # aar folder -> classes folder
  mkdir -p "$2"
  for aar in "$1"/*.aar; do
    [ -e "$aar" ] || continue
    unzip -l "$aar" classes.jar >/dev/null 2>&1 || continue
    unzip -p "$aar" classes.jar > "$target/classes.tmp.jar"
    unzip -qo "$target/classes.tmp.jar" -d "$2" -x 'META-INF/*' || [ $? = 11 ]  # 11: nothing but META-INF
  done
  rm -f "$target/classes.tmp.jar"
}
unzip -qo "$target"/apklib/*.apklib -d "$target/pulltorefresh"
unpack "$target/aars" "$target/classes"
unpack "$target/test-aars" "$target/test-aar-classes"
mkdir -p "$target/generated-sources/r" "$target/test-classes/com/android/tools"
assets=()
[ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")
aapt package -f -m --auto-add-overlay --extra-packages com.handmark.pulltorefresh.library \
  -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" -S "$target/pulltorefresh/res" \
  -I "$framework" "${assets[@]}" -J "$target/generated-sources/r" -F "$target/resources.ap_"
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\nandroid_custom_package=com.miviren.flower\n' "$target/resources.ap_" "$base/src/main/AndroidManifest.xml" \
  > "$target/test-classes/com/android/tools/test_config.properties"
