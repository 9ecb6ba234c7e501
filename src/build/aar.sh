#!/bin/sh
# Usage: aar.sh <basedir> <targetdir>
# Unpacks the AARs that maven-dependency-plugin copied into <target>/aar/<scope>/*.aar: their classes go
# into target/classes (test scope: target/test-classes); aapt builds R and the resources apk over the
# SDK's and the AARs' res, and Robolectric's test_config.properties points at them.
set -e
B=$1; T=$2
FW=/usr/share/android-framework-res/framework-res.apk
GEN=$T/generated-sources/r
ASSETS=$T/merged-assets
CFG=$T/test-classes/com/android/tools
mkdir -p "$T/classes" "$T/test-classes" "$GEN" "$ASSETS" "$CFG"
RES="-S $B/src/main/res"
PKGS=""
for a in "$T"/aar/*/*.aar; do
  [ -f "$a" ] || continue
  d=${a%.aar}
  rm -rf "$d"; mkdir -p "$d"
  unzip -qo "$a" -d "$d"
  case "$a" in */aar/test/*) OUT=$T/test-classes ;; *) OUT=$T/classes ;; esac
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    [ -f "$j" ] && unzip -qo "$j" -d "$OUT"
  done
  # aapt1 does not know the <id name=".."/> shorthand written by newer AGP (savedstate, lifecycle-viewmodel)
  for v in "$d"/res/values*/*.xml; do
    [ -f "$v" ] && sed -i 's#<id name="\([^"]*\)"[[:space:]]*/>#<item type="id" name="\1"/>#g' "$v"
  done
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then RES="$RES -S $d/res"; fi
  [ -d "$d/assets" ] && cp -r "$d/assets/." "$ASSETS/"
  P=$(tr '\n' ' ' < "$d/AndroidManifest.xml" | sed -n 's/.*<manifest[^>]*package="\([^"]*\)".*/\1/p')
  [ -n "$P" ] && PKGS="$PKGS:$P"
done
aapt package -f -m --auto-add-overlay \
  -M "$B/src/main/AndroidManifest.xml" $RES -A "$ASSETS" \
  -I "$FW" -J "$GEN" --extra-packages "${PKGS#:}" -F "$T/resources.ap_" >"$T/aapt.log" 2>&1 || { cat "$T/aapt.log"; exit 1; }
cat > "$CFG/test_config.properties" <<EOP
android_resource_apk=$T/resources.ap_
android_merged_manifest=$B/src/main/AndroidManifest.xml
android_merged_assets=$ASSETS
android_custom_package=com.dorvafen.mfsdk
EOP
