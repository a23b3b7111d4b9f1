#!/usr/bin/env bash
# Android part of the Maven build (run by maven-antrun-plugin in generate-sources).
# Maven puts no AAR on a class path: the AARs that maven-dependency-plugin copied into
# target/android/aar are unpacked, their classes.jar goes into target/classes, and their res/
# goes to Debian's aapt, which makes R for the app, for com.dorlavik.mylib and for each library
# package that has an R, and packages the resources for Robolectric (test_config.properties).
set -euo pipefail
cd "$(dirname "$0")/.."
root=$PWD
out=$root/target/android
framework=/usr/share/android-framework-res/framework-res.apk
[ -f "$framework" ] || { echo "android.sh: $framework is missing (apt-get install aapt android-framework-res)" >&2; exit 1; }

rm -rf "$out/unpacked" "$root/target/generated-sources/r"
mkdir -p "$out/unpacked" "$out/test-config" "$root/target/classes" "$root/target/generated-sources/r"
res_args=()
packages=(com.dorlavik.mylib)
for aar in "$out"/aar/*.aar; do
  dir=$out/unpacked/$(basename "$aar" .aar)
  mkdir -p "$dir"
  (cd "$dir" && jar xf "$aar")
  [ -f "$dir/classes.jar" ] && (cd "$root/target/classes" && jar xf "$dir/classes.jar" && rm -rf META-INF/MANIFEST.MF)
  [ -d "$dir/res" ] && res_args+=(-S "$dir/res")
  if [ -s "$dir/R.txt" ]; then
    pkg=$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -n 1 | cut -d'"' -f2)
    [[ " ${packages[*]} " == *" $pkg "* ]] || packages+=("$pkg")
  fi
done

aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$root/src/main/AndroidManifest.xml" \
  -S "$root/src/main/res" "${res_args[@]}" \
  -A "$root/src/main/assets" \
  -I "$framework" \
  -J "$root/target/generated-sources/r" \
  --extra-packages "$(IFS=:; echo "${packages[*]}")" \
  -F "$out/resources.ap_"

mkdir -p "$out/test-config/com/android/tools"
cat > "$out/test-config/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_merged_assets=$root/src/main/assets
android_resource_apk=$out/resources.ap_
android_custom_package=com.renbevia.tnpd
PROPS
