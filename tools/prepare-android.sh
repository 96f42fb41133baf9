#!/usr/bin/env bash
# Run by Maven (generate-sources): unpacks the AARs that maven-dependency-plugin copied to target/aar,
# merges their classes into target/classes, compiles the app's and the libraries' resources with
# Debian's aapt into target/resources.ap_ (R classes in target/generated-sources/r) and tells
# Robolectric where the manifest, assets and resources are.
set -euo pipefail
root=$(pwd)
t=$root/target
ls "$t"/aar > "$t"/aar.list.new
if cmp -s "$t"/aar.list.new "$t"/aar.list && [ -f "$t"/resources.ap_ ]; then exit 0; fi
rm -rf "$t"/aar-x "$t"/generated-sources/r
mkdir -p "$t"/aar-x "$t"/classes "$t"/generated-sources/r "$t"/test-classes/com/android/tools
res=() packages=()
for aar in "$t"/aar/*.aar; do
  d=$t/aar-x/$(basename "$aar" .aar)
  mkdir -p "$d" && (cd "$d" && jar xf "$aar")
  [ -f "$d"/classes.jar ] && (cd "$t"/classes && jar xf "$d"/classes.jar)
  if [ -d "$d"/res ]; then
    # Debian's aapt (v1) reads neither <id name=".."/> nor API 31's android:lStar.
    find "$d"/res -name '*.xml' -exec sed -i -E 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g; /android:lStar/d' {} +
    res+=(-S "$d"/res)
    packages+=("$(sed -nE 's/.*package="([^"]+)".*/\1/p' "$d"/AndroidManifest.xml | head -1)")
  fi
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" -A src/main/assets \
  -I /usr/share/android-framework-res/framework-res.apk -F "$t"/resources.ap_ -J "$t"/generated-sources/r \
  --extra-packages "$extra"
cat > "$t"/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_merged_assets=$root/src/main/assets
android_resource_apk=$t/resources.ap_
android_custom_package=ru.draretec.seacard
PROPS
mv "$t"/aar.list.new "$t"/aar.list
