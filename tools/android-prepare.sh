#!/usr/bin/env bash
# Turn the AARs that Maven copied into target/aar-files/{main,test}/ into something javac,
# surefire and Robolectric can use:
#   - classes.jar (+ libs/*.jar) of main AARs  -> target/classes      (compile + test class path)
#   - classes.jar of test AARs (androidx.test)  -> target/test-classes (test class path only)
#   - app res and assets + every AAR's res, linked by Debian's aapt against framework-res.apk:
#       R.java for the app and every library package -> target/generated-sources/r
#       binary resource APK                          -> target/resources.ap_
# Usage: android-prepare.sh <basedir> <build-dir> [framework-res.apk]
set -euo pipefail
BASE=$1
OUT=$2
FRAMEWORK=${3:-/usr/share/android-framework-res/framework-res.apk}
AAPT=${AAPT:-aapt}

for tool in "$AAPT" unzip; do
  command -v "$tool" >/dev/null || { echo "android-prepare: '$tool' missing (apt-get install aapt android-framework-res unzip)" >&2; exit 1; }
done
[ -f "$FRAMEWORK" ] || { echo "android-prepare: $FRAMEWORK missing (apt-get install android-framework-res)" >&2; exit 1; }

MANIFEST=$BASE/src/main/AndroidManifest.xml
GEN=$OUT/generated-sources/r
APK=$OUT/resources.ap_

explode() { # $1 = main|test, $2 = class output dir
  local kind=$1 classes=$2 aar name dir
  shopt -s nullglob
  for aar in "$OUT/aar-files/$kind"/*.aar; do
    name=$(basename "$aar" .aar)
    dir=$OUT/aar/$kind/$name
    if [ ! -f "$dir/.done" ] || [ "$aar" -nt "$dir/.done" ]; then
      rm -rf "$dir" && mkdir -p "$dir"
      unzip -q -o "$aar" -d "$dir"
      for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -q -o "$jar" -d "$classes"
      done
      touch "$dir/.done"
    fi
  done
}
mkdir -p "$OUT/classes" "$OUT/test-classes"
explode main "$OUT/classes"
explode test "$OUT/test-classes"

# aapt: the first -S wins; library res dirs are overlays (--auto-add-overlay adds what only they define)
args=()
pkgs=()
for dir in "$OUT"/aar/main/*/; do
  [ -d "$dir/res" ] && args+=(-S "$dir/res")
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
  [ -n "$pkg" ] && [ -s "$dir/R.txt" ] && pkgs+=("$pkg")
done
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd: -)

# relink only when an input changed
stamp=$OUT/.aapt.stamp
if [ -f "$stamp" ] && [ -f "$APK" ] && [ -z "$(find "$BASE/src/main/res" "$BASE/src/main/assets" "$MANIFEST" "$OUT/aar" -newer "$stamp" -print -quit)" ]; then
  exit 0
fi
rm -rf "$GEN" && mkdir -p "$GEN"
"$AAPT" package -f -m --auto-add-overlay \
  --extra-packages "$extra" \
  -M "$MANIFEST" -I "$FRAMEWORK" \
  -S "$BASE/src/main/res" "${args[@]}" -A "$BASE/src/main/assets" \
  -J "$GEN" -F "$APK"
touch "$stamp"
