#!/usr/bin/env bash
# Build step run by Maven before compiling: unpacks the support-library AARs, runs Debian's aapt
# over src/main/res and the AARs' res (writing R.java and the resources apk), builds the stand-in
# for the vendor's framework resources (stubs/framework-res -> vendor-res.apk, package 0x02),
# points Robolectric at them, and compiles the native DRM engine stand-in (stubs/jni) for this
# machine.
set -euo pipefail
T=$1
ROOT=$(cd "$(dirname "$0")/.." && pwd)
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$T/aar" "$T/classes" "$T/test-classes/com/android/tools" "$T/generated-sources/r" "$T/native"

res_args=() packages=com.lge.support.noticeui
for aar in "$T"/aars/*.aar; do
  name=$(basename "$aar" .aar) dir="$T/aar/$(basename "$aar" .aar)"
  if [ ! -d "$dir" ]; then
    mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
    case "$name" in monitor-*|espresso-*) dest="$T/test-aar-classes" ;; *) dest="$T/classes" ;; esac
    if [ -f "$dir/classes.jar" ]; then unzip -qo "$dir/classes.jar" -d "$dest" -x "META-INF/*" || [ $? -eq 11 ]; fi
  fi
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ] && [[ $name != monitor-* && $name != espresso-* ]]; then
    res_args+=(-S "$dir/res") packages="$packages:$pkg"
  fi
done

aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$ROOT/src/main/AndroidManifest.xml" -S "$ROOT/src/main/res" "${res_args[@]}" \
  --extra-packages "$packages" -I "$FRAMEWORK" \
  -J "$T/generated-sources/r" -F "$T/resources.ap_"

# The vendor's framework resources at the ids the app uses by number: aapt builds only app (0x7f)
# packages, so vendorres.py moves the built package to 0x02 and checks the ids of public.xml.
VENDOR=$ROOT/stubs/framework-res
aapt package -f -M "$VENDOR/AndroidManifest.xml" -S "$VENDOR/res" -I "$FRAMEWORK" \
  -F "$T/vendor-res.ap_"
python3 "$ROOT/build/vendorres.py" "$T/vendor-res.ap_" "$T/vendor-res.apk" \
  --public "$VENDOR/res/values/public.xml"

# The Settings app's resources, which the app reads by name from package com.android.settings.
SETTINGS=$ROOT/stubs/settings-res
aapt package -f -M "$SETTINGS/AndroidManifest.xml" -S "$SETTINGS/res" -I "$FRAMEWORK" \
  -F "$T/settings-res.apk"

cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$T/resources.ap_
android_merged_manifest=$ROOT/src/main/AndroidManifest.xml
android_custom_package=com.lge.filemanager
vendor_resource_apk=$T/vendor-res.apk
settings_resource_apk=$T/settings-res.apk
PROPS

if ls "$ROOT"/stubs/jni/*.c >/dev/null 2>&1; then
  JH=${JAVA_HOME:-$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")}
  gcc -shared -fPIC -O2 -I"$JH/include" -I"$JH/include/linux" \
    -o "$T/native/liblgdrm_jni.so" "$ROOT"/stubs/jni/*.c
fi
