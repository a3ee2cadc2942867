#!/usr/bin/env bash
# Prepares the app module's sources and resources: $1 = project root, $2 = app/target.
# 1. Copies src/main/java into target/app-src, less the files listed in build/not-built.txt.
# 2. Runs aapt over src/main/res and the AARs' res/ (aars/target/aar-res): writes R for the app and
#    for each library package, and the resource package that Robolectric loads (test_config.properties).
set -euo pipefail
root=$1; target=$2
src=$target/app-src; gen=$target/generated-sources/r
rm -rf "$src" "$gen"; mkdir -p "$src" "$gen" "$target/test-classes/com/android/tools"
cp -r "$root/src/main/java/." "$src/"
grep -v '^\s*\(#\|$\)' "$root/build/not-built.txt" | while read -r path _; do rm -rf "$src/$path"; done

framework=/usr/share/android-framework-res/framework-res.apk
aarres=$root/aars/target/aar-res
args=(-S "$root/src/main/res")
for d in "$aarres"/*/res; do args+=(-S "$d"); done
packages=$(paste -sd: "$aarres/packages.txt")
aapt package -f -m --auto-add-overlay --no-version-vectors --min-sdk-version 24 --target-sdk-version 34 \
  -M "$root/src/main/AndroidManifest.xml" "${args[@]}" -I "$framework" \
  -J "$gen" --extra-packages "$packages" -F "$target/resources.ap_"
# core reads R.styleable.ColorStateListItem_android_lStar, an API 31 attribute that aapt 29 can't declare
# (aars.sh drops it): point it at the app-level lStar entry of the same styleable.
find "$gen" -name R.java -print0 | xargs -0 sed -i \
  's/^\(\s*\)public static final int ColorStateListItem_lStar = \([0-9]*\);/&\n\1public static final int ColorStateListItem_android_lStar = \2;/'
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$target/resources.ap_
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_custom_package=com.belriria.student
PROPS
