#!/usr/bin/env bash
# Build step run by Maven in generate-sources (no Gradle here):
#  1. unpacks the AARs that maven-dependency-plugin copied to target/aars: their classes go into
#     target/classes (test-only ones into target/test-classes), their res into target/aar/<name>/res
#     with the fixes that aapt 1 needs;
#  2. runs aapt for R.java (the app's and every library's) and target/resources.ap_ (read by Robolectric);
#  3. builds the native stand-in libsngcoins (stubs/native) into target/native.
set -euo pipefail
cd "$(dirname "$0")/.."
FRAMEWORK_RES=${1:-/usr/share/android-framework-res/framework-res.apk}
T=target
TEST_AARS=" monitor espresso-idling-resource "
rm -rf $T/aar $T/generated-sources/r
mkdir -p $T/aar $T/classes $T/test-classes $T/generated-sources/r $T/native

packages=()
resdirs=()
for aar in $T/aars/*.aar; do
  name=$(basename "$aar" .aar)
  base=${name%-*}
  dir=$T/aar/$name
  mkdir -p "$dir"
  (cd "$dir" && jar xf "../../../$aar")
  out=$T/classes
  case "$TEST_AARS" in *" $base "*) out=$T/test-classes;; esac
  for j in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$j" ] && (cd "$out" && jar xf "../../$j" && rm -rf META-INF/*.SF META-INF/*.RSA META-INF/*.DSA)
  done
  [ "$out" = "$T/test-classes" ] && continue
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
  [ -n "$pkg" ] && packages+=("$pkg")
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    if [ "$base" = material ]; then resdirs=("$dir/res" "${resdirs[@]}"); else resdirs+=("$dir/res"); fi
  fi
done

# aapt 1 (API 29) cannot read some newer library resources: fix copies of them.
python3 tools/fixres.py $T/aar/ids-res "${resdirs[@]}"

args=()
for r in "${resdirs[@]}"; do args+=(-S "$r"); done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I "$FRAMEWORK_RES" \
  -J $T/generated-sources/r -F $T/resources.ap_ -S src/main/res "${args[@]}" -S $T/aar/ids-res \
  -A src/main/assets --extra-packages "$(IFS=:; echo "${packages[*]}")"

JH=${JAVA_HOME:-$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")}
gcc -shared -fPIC -O2 -I"$JH/include" -I"$JH/include/linux" -o $T/native/libsngcoins.so stubs/native/sngcoins.c
