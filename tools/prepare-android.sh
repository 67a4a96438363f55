#!/usr/bin/env bash
# Makes the Android parts of the build that Maven can't: unpacks the AAR dependencies' classes into
# target/classes, runs aapt over the app's resources and the AARs' resources (R classes and
# resources.ap_), and tells Robolectric where they are. Called by the pom in generate-sources.
set -euo pipefail
out=$1
root=$(cd "$(dirname "$0")/.." && pwd)
framework=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$out/classes" "$out/exploded" "$out/generated-sources/r" "$out/test-classes/com/android/tools"
unpack() { # aar
  local aar=$1 dir="$out/exploded/$(basename "$1" .aar)"
  if [ ! -d "$dir" ]; then
    mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
  fi
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] && { unzip -qn "$jar" -d "$out/classes" -x 'META-INF/*' 2>/dev/null || [ $? -eq 11 ]; }
  done
  return 0
}
res_args=(); packages=()
for aar in "$out"/aars/*.aar; do
  unpack "$aar"
  dir="$out/exploded/$(basename "$aar" .aar)"
  [ -d "$dir/res" ] && res_args+=(-S "$dir/res")
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
  [ -d "$dir/res" ] && [ -n "$pkg" ] && [ "$pkg" != androidx.coordinatorlayout ] && packages+=("$pkg")
done
for aar in "$out"/support-aars/*.aar; do unpack "$aar"; done
extra=$(printf '%s:' "${packages[@]}"); extra=${extra%:}
aapt package -f -m --auto-add-overlay -M "$root/src/main/AndroidManifest.xml" -S "$root/src/main/res" "${res_args[@]}" \
  -A "$root/src/main/assets" -I "$framework" -J "$out/generated-sources/r" --extra-packages "$extra" -F "$out/resources.ap_"
cat > "$out/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$out/resources.ap_
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_merged_assets=$root/src/main/assets
android_custom_package=com.dortano.app
PROPS
