#!/usr/bin/env bash
# Build step (run by Maven at generate-sources): unpacks each aar that Maven copied to target/aars,
# puts its classes into target/classes, then Debian's aapt makes R for the app and for each library
# package, and the resource package that Robolectric reads; last, Robolectric's test_config.properties.
set -euo pipefail
cd "$(dirname "$0")"
framework_res=$1
aars=target/aars
generated=target/generated-sources/r
mkdir -p "$generated" target/test-classes/com/android/tools
res_dirs=()
packages=()
for file in "$aars"/*.aar; do
    aar=${file%.aar}
    rm -rf "$aar" && unzip -q -o "$file" -d "$aar"
    [ -f "$aar/classes.jar" ] && unzip -q -o "$aar/classes.jar" -d target/classes -x 'META-INF/*'
    [ -f "$aar/AndroidManifest.xml" ] || continue
    packages+=("$(tr '\n' ' ' < "$aar/AndroidManifest.xml" | sed -n 's/.*package="\([^"]*\)".*/\1/p')")
    # support-compat 28 repeats androidx.core's attributes in other formats; ViewPager needs none of them
    [ -d "$aar/res" ] && [ "$(basename "$aar")" != com.android.support.support-compat ] || continue
    # Android 10's aapt rejects <id name="x"/> in a values file
    find "$aar/res" -path '*/values*' -name '*.xml' -exec sed -i 's/<id name="\([^"]*\)"\s*\/>/<item type="id" name="\1"\/>/g' {} +
    res_dirs+=(-S "$aar/res")
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res_dirs[@]}" \
    -A src/main/assets -I "$framework_res" -J "$generated" -F target/resources.ap_ \
    --extra-packages "$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd:)"
cat > target/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/src/main/assets
android_resource_apk=$PWD/target/resources.ap_
android_custom_package=com.ellavio.nemt_a_one_transit
PROPS
