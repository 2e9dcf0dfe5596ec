#!/usr/bin/env bash
# Build step run by Maven (generate-sources): unpacks the AARs that copy-dependencies put in
# target/aars (classes into target/classes, res for aapt), links the app's resources with aapt into
# R (package com.taltenia.GongMing) and a resource apk for Robolectric, and gathers into
# target/app-src the files of src/main/java that compile: all but those in tools/not-compiled.txt.
set -euo pipefail
base=$(cd "$(dirname "$0")/.." && pwd)
target=$base/target
framework=/usr/share/android-framework-res/framework-res.apk
rpkg=com.taltenia.GongMing

# every build starts from clean class folders, so no class of an earlier build is left behind
rm -rf "$target/classes" "$target/kotlin-classes" "$target/test-classes"
mkdir -p "$target/classes" "$target/aar" "$target/generated-sources/r" "$target/generated-sources/glide"

# AARs: classes and bundled jars into target/classes; resource dirs and their R packages for aapt
res_args=()
extra_pkgs=()
for aar in "$target"/aars/*.aar; do
  [ -e "$aar" ] || continue
  name=$(basename "$aar" .aar)
  dir=$target/aar/$name
  if [ ! -d "$dir" ]; then
    mkdir -p "$dir"
    unzip -q -o "$aar" -d "$dir"
    # aapt (v1) does not read the shorthand <id name="x"/>
    if [ -d "$dir/res" ]; then
      find "$dir/res" -name '*.xml' -path '*values*' -exec sed -i -E 's#<id name="([^"]*)"[^/]*/>#<item type="id" name="\1"/>#g' {} +
    fi
  fi
  for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -q -o "$jar" -d "$target/classes" -x 'META-INF/*' 2>/dev/null || true
  done
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res_args+=(-S "$dir/res")
  fi
  if [ -s "$dir/R.txt" ]; then
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
    [ -n "$pkg" ] && extra_pkgs+=("$pkg")
  fi
done

# aapt: the app's res first so that it wins
rm -rf "$target/generated-sources/r"; mkdir -p "$target/generated-sources/r"
extra=$(IFS=:; echo "${extra_pkgs[*]:-}")
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$base/src/main/AndroidManifest.xml" \
  -S "$base/src/main/res" "${res_args[@]}" \
  $( [ -d "$base/src/main/assets" ] && echo -A "$base/src/main/assets" ) \
  -I "$framework" \
  -J "$target/generated-sources/r" \
  --custom-package "$rpkg" \
  ${extra:+--extra-packages "$extra"} \
  -F "$target/resources.ap_"

# Robolectric finds the manifest, the resource apk and R's package through this file
mkdir -p "$target/classes/com/android/tools"
cat > "$target/classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=$rpkg
PROPS

# the sources that compile
rm -rf "$target/app-src"; mkdir -p "$target/app-src"
(cd "$base/src/main/java" && find . -type f \( -name '*.kt' -o -name '*.java' \) | sed 's#^\./##' | sort) > "$target/all-sources.txt"
grep -v '^\s*\(#\|$\)' "$base/tools/not-compiled.txt" | sort > "$target/not-compiled.txt" || true
comm -23 "$target/all-sources.txt" "$target/not-compiled.txt" > "$target/compiled-sources.txt"
(cd "$base/src/main/java" && while read -r f; do mkdir -p "$target/app-src/$(dirname "$f")"; cp "$f" "$target/app-src/$f"; done) < "$target/compiled-sources.txt"
echo "prepare: $(wc -l < "$target/compiled-sources.txt") of $(wc -l < "$target/all-sources.txt") source files compile; $(wc -l < "$target/not-compiled.txt") listed in tools/not-compiled.txt"
