#!/usr/bin/env bash
# Called by Maven (generate-sources) with the build folder. Maven copies the AARs but puts none on
# a class path: this unpacks each one, puts its classes into target/classes (test-scope AARs into
# target/test-classes), links the app's resources with the AARs' resources through Debian's aapt
# into R.java and a resource APK, and tells Robolectric where the manifest and that APK are.
set -euo pipefail
target=$1
base=$(pwd)
work=$target/aar-unpacked
gen=$target/generated-sources/r
mkdir -p "$work" "$gen" "$target/classes" "$target/test-classes/com/android/tools" "$target/tmp"
res_args=()
packages=()
for scope in compile test; do
  dest=$target/classes
  [ "$scope" = test ] && dest=$target/test-classes
  for f in "$target/aar/$scope"/*.aar; do
    [ -e "$f" ] || continue
    d=$work/$(basename "$f" .aar)
    rm -rf "$d" && mkdir -p "$d"
    (cd "$d" && jar xf "$f")
    for j in "$d/classes.jar" "$d"/libs/*.jar; do
      [ -f "$j" ] && (cd "$dest" && jar xf "$j")
    done
    if [ "$scope" = compile ] && [ -n "$(ls -A "$d/res" 2>/dev/null)" ]; then
      res_args+=(-S "$d/res")
      packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)")
    fi
  done
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk -S src/main/res "${res_args[@]}" \
  -J "$gen" --extra-packages "$(IFS=:; echo "${packages[*]}")" -F "$target/resources.apk"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.apk
android_custom_package=com.welrazo.lilly.surface
PROPS
