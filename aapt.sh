#!/bin/bash
# Unpacks the AARs that Maven copied to target/aars, makes R and target/resources.ap_ with aapt,
# and builds the stand-in native library.
set -e
cd "$(dirname "$0")"
T=target
mkdir -p $T/aar $T/classes $T/generated-sources/r
res=() pkgs=()
for a in $T/aars/*.aar; do
  n=$(basename "$a" .aar); d=$T/aar/$n
  if [ ! -d "$d" ]; then
    mkdir -p "$d"
    unzip -qo "$a" classes.jar 'libs/*' 'res/*' AndroidManifest.xml -d "$d" || [ $? = 11 ]
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
      [ -f "$j" ] && { unzip -qo "$j" -x 'META-INF/*' -d $T/classes || [ $? = 11 ]; }
    done
  fi
  [ -d "$d/res" ] && res+=(-S "$d/res")
  p=$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
  [ -n "$p" ] && pkgs+=("$p")
done
[ -d stubs/res ] && res+=(-S stubs/res)
# The native library the app loads for its photo filters (see stubs/native).
mkdir -p $T/native && gcc -shared -o $T/native/libNativeImageProcessor.so stubs/native/NativeImageProcessor.c
pkgs+=(ss.com.bannerslider)
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors -J $T/generated-sources/r \
  -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" --extra-packages "$extra" \
  -I /usr/share/android-framework-res/framework-res.apk -F $T/resources.ap_
