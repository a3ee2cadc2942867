#!/usr/bin/env bash
# Unpacks the AARs that Maven copied into $1/aars: their classes (and libs/*.jar) into $1/classes,
# their res/ into $1/aar-res/<name>/res, and their packages into $1/aar-res/packages.txt for aapt.
# Debian's aapt (API 29) rejects a few newer constructs; each patch below is the smallest text change.
set -euo pipefail
target=$1
out=$target/aar-res
rm -rf "$out"; mkdir -p "$out" "$target/classes"
: > "$out/packages.txt"
for aar in "$target"/aars/*.aar; do
  name=$(basename "$aar" .aar)
  tmp=$out/$name
  mkdir -p "$tmp"
  unzip -qo "$aar" 'classes.jar' 'libs/*' 'res/*' 'AndroidManifest.xml' 'R.txt' -d "$tmp" 2>/dev/null || true
  for jar in "$tmp"/classes.jar "$tmp"/libs/*.jar; do
    [ -f "$jar" ] && { unzip -qo "$jar" -d "$target/classes" || [ $? = 11 ]; }
  done
  rm -rf "$tmp/classes.jar" "$tmp/libs"
  if [ -s "$tmp/R.txt" ]; then
    sed -n 's/.*package="\([^"]*\)".*/\1/p' "$tmp/AndroidManifest.xml" | head -1 >> "$out/packages.txt"
  fi
  if [ -d "$tmp/res" ]; then
    find "$tmp/res" -name '*.xml' -path '*/values*' -print0 | xargs -0 -r sed -i \
      -e 's|<attr name="android:lStar"/>||' \
      -e 's|<id name="\([^"]*\)"/>|<item type="id" name="\1"/>|g' \
      -e 's|<attr format="dimension" name="android:translation\([XYZ]\)"/>|<attr name="android:translation\1"/>|'
    find "$tmp/res" -name '*.xml' -path '*/layout*' -print0 | xargs -0 -r sed -i \
      -e 's|"@id/|"@+id/|g'
  else
    rm -rf "$tmp"
  fi
done
sort -u -o "$out/packages.txt" "$out/packages.txt"
