#!/usr/bin/env bash
# Run by Maven in generate-sources: unpacks the AARs that Maven copied to target/aars, puts their
# classes into target/classes, links the app's and the AARs' resources with Debian's aapt into
# R sources and target/resources.ap_ (with the bundled database built from src/main/sql), and
# writes Robolectric's test_config.properties.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
rm -rf "$T/resources.ap_" "$T/aar" "$T/assets" "$T/generated-sources/r"
mkdir -p "$T/aar" "$T/classes" "$T/assets" "$T/generated-sources/r" "$T/test-classes/com/android/tools"
cp -r src/main/assets/. "$T/assets/" 2>/dev/null || true
python3 tools/make-db.py "$T/assets"
res=() pkgs=()
for aar in "$T"/aars/*.aar; do
  d="$T/aar/$(basename "$aar" .aar)"
  unzip -qo "$aar" -d "$d"
  for jar in "$d"/classes.jar "$d"/libs/*.jar; do
    [ -f "$jar" ] && unzip -qo "$jar" -d "$T/classes" -x "META-INF/*" 2>/dev/null || true
  done
  [ -d "$d/assets" ] && cp -r "$d/assets/." "$T/assets/"
  # The old support library's resources are androidx.core's again (only its classes are wanted).
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ] && [[ "$d" != */support-compat-* ]]; then
    res+=(-S "$d/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -A "$T/assets" --extra-packages "$extra" -I /usr/share/android-framework-res/framework-res.apk \
  -J "$T/generated-sources/r" -F "$T/resources.ap_" 2>&1 | grep -v "nothing matches overlay\|^ *(skipping\|watch-v20" || true
[ -f "$T/resources.ap_" ]
cat > "$T/test-classes/com/android/tools/test_config.properties" <<EOF
android_resource_apk=$PWD/$T/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.ralrerex.digiduka
EOF
