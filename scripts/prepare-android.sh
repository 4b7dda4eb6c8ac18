#!/usr/bin/env bash
# Unpacks the AAR libraries that Maven fetched (classes into OUT/classes, androidx.test's into
# OUT/test-classes) and runs Debian's aapt over the app's and the libraries' resources:
# R sources into OUT/generated-sources/r, packaged resources into OUT/resources.ap_.
# Usage, from the project root: scripts/prepare-android.sh AAR_DIR OUT_DIR
set -e
AARS=$(cd "$1" && pwd); OUT=$2
rm -rf "$OUT/aar" "$OUT/generated-sources/r"
mkdir -p "$OUT/aar" "$OUT/classes" "$OUT/test-classes" "$OUT/generated-sources/r"
res=(); pkgs=
for f in $(cd "$AARS" && find . -name '*.aar' | sort); do
    d="$OUT/aar/${f%.aar}"
    mkdir -p "$d" && (cd "$d" && jar xf "$AARS/$f")
    case "$f" in */androidx/test/*) cls="$OUT/test-classes" ;; *) cls="$OUT/classes" ;; esac
    for j in "$d/classes.jar" "$d"/libs/*.jar; do
        if [ -f "$j" ]; then (cd "$cls" && jar xf "$j"); fi
    done
    if [ -d "$d/res" ]; then res+=(-S "$d/res"); fi
    pkgs+=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1):
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk -S src/main/res "${res[@]}" \
    --extra-packages "$pkgs" -J "$OUT/generated-sources/r" -F "$OUT/resources.ap_"
