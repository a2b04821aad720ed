#!/usr/bin/env bash
# Android build steps that Maven has no plugin for: unpacks the AARs that the
# dependency plugin listed, links the resources with Debian's aapt (which also
# writes the R classes), tells Robolectric where the linked app is, and makes
# the keystore that the web stand-in serves HTTPS with.
set -euo pipefail
cd "$(dirname "$0")/.."
keystore="$1"
target=target
framework=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$target/classes" "$target/test-classes/com/android/tools" "$target/generated-sources/r"

if [ ! -f "$keystore" ]; then
  keytool -genkeypair -alias stubweb -keyalg RSA -keysize 2048 -validity 3650 \
    -dname CN=www.google.com -ext SAN=dns:www.google.com,dns:www.amazon.es \
    -storetype PKCS12 -keystore "$keystore" -storepass stubweb -keypass stubweb >/dev/null
fi

main_aars=$(tr ':' '\n' < "$target/aars-main.txt")
res_args=()
packages=()
for aar in $(tr ':' '\n' < "$target/aars-test.txt"); do
  dir="$target/aar/$(basename "$aar" .aar)"
  rm -rf "$dir" && mkdir -p "$dir" && unzip -q -o "$aar" -d "$dir"
  # Main AARs' classes go onto both class paths, test-only ones onto the test class path.
  classes="$target/test-classes"
  if grep -qxF "$aar" <<< "$main_aars"; then classes="$target/classes"; fi
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -q -o "$jar" -x 'META-INF/*' -d "$classes"
  done
  if [ -n "$(ls -A "$dir/res" 2>/dev/null)" ]; then
    res_args+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I "$framework" \
  -S src/main/res "${res_args[@]}" -J "$target/generated-sources/r" \
  --extra-packages "$extra" -F "$target/resources.ap_"

cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$target/resources.ap_
android_custom_package=pelletor.wombi.compara.compra
PROPS
