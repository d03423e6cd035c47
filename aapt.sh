#!/bin/bash
# generate-sources helper: AAR classes -> target/classes, aapt -> R.java + resources.ap_,
# and Robolectric's com/android/tools/test_config.properties.
set -euo pipefail
B=$(cd "$(dirname "$0")" && pwd); T=$B/target
rm -rf "$T/res-fixed" "$T/generated-sources/r"
mkdir -p "$T/classes" "$T/res-fixed" "$T/generated-sources/r" "$T/test-classes/com/android/tools"
S=(-S "$B/src/main/res"); P=()
for a in "$T"/aars/*.aar; do
  n=$(basename "$a" .aar); d=$T/aars/$n/
  rm -rf "$d"; unzip -qo "$a" -d "$d"
  for j in "$d"classes.jar "$d"libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d "$T/classes"; done
  if [ -d "$d/res" ]; then cp -r "$d/res" "$T/res-fixed/$n"; S+=(-S "$T/res-fixed/$n"); fi
  if [ -s "$d/R.txt" ]; then P+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)"); fi
done
# aapt (Android 10) fixes for newer AAR resources
find "$T/res-fixed" -path '*/values*/*.xml' -exec sed -i \
  -e 's#<id name="\([^"]*\)"\s*/>#<item type="id" name="\1"/>#g' \
  -e 's#<attr format="[^"]*" name="\(android:[^"]*\)"\s*/>#<attr name="\1"/>#g' {} +
find "$T/res-fixed" -path '*/layout*/*.xml' -exec sed -i 's#"@id/#"@+id/#g' {} +
aapt package -f -m --auto-add-overlay -M "$B/src/main/AndroidManifest.xml" "${S[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J "$T/generated-sources/r" -F "$T/resources.ap_" -A "$B/src/main/assets" \
  --extra-packages "$(printf '%s\n' "${P[@]}" | sort -u | paste -sd:)"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<P
android_merged_manifest=$B/src/main/AndroidManifest.xml
android_merged_assets=$B/src/main/assets
android_resource_apk=$T/resources.ap_
android_custom_package=com.valtenix.cleaning.master
P
