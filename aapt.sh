#!/bin/sh
# Unpack the AARs that dependency:copy-dependencies put in target/aars, put their classes
# into target/classes, and compile app + AAR resources with aapt (R.java -> target/generated-sources/r).
set -eu
T=$PWD/target; res=""; pkgs=""
mkdir -p "$T/classes" "$T/generated-sources/r"
for f in "$T"/aars/*.aar; do
  d=${f%.aar}; rm -rf "$d"; unzip -qo "$f" -d "$d"
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d "$T/classes"
  [ -d "$d/res" ] && res="$res -S $d/res"
  pkgs="$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml")"
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $res -A src/main/assets \
  -I /usr/share/android-framework-res/framework-res.apk -J "$T/generated-sources/r" -F "$T/resources.ap_" \
  --extra-packages "${pkgs#:}"
