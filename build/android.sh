#!/usr/bin/env bash
# Android steps Maven has no plugin for on this machine: unpacks the AARs that maven-dependency-plugin
# copied, puts their classes on the class path, and compiles the module's res/ with Debian's aapt into
# R classes (app and libraries) and an .ap_ that Robolectric reads (assets included).
# Usage: android.sh <module dir> <target dir> <framework-res.apk>
set -euo pipefail
base=$1 target=$2 framework=$3
aars=$target/aar
mkdir -p "$target/classes" "$target/test-classes" "$target/generated-sources/r" "$target/assets"

unpack() { # aar -> folder beside it, once
    local dir=${1%.aar}
    [ -d "$dir" ] || { mkdir -p "$dir" && unzip -qo "$1" -d "$dir"; }
}
res_dirs=() packages=()
for aar in $(find "$aars" -name '*.aar' | sort); do
    unpack "$aar"
    dir=${aar%.aar}
    for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qo "$jar" -d "$target/classes" -x 'META-INF/*'
    done
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        res_dirs+=(-S "$dir/res")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    fi
done
# Robolectric's androidx.test monitor comes as an AAR too.
for aar in $(find "$target/aar-test" -name '*.aar' 2>/dev/null); do
    unpack "$aar"
    unzip -qo "${aar%.aar}/classes.jar" -d "$target/test-classes" -x 'META-INF/*'
done

[ -d "$base/src/main/assets" ] && cp -r "$base/src/main/assets/." "$target/assets/"
extra=()
[ -d "$target/generated-res" ] && extra+=(-S "$target/generated-res")

extra_packages=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --no-crunch \
    -M "$base/src/main/AndroidManifest.xml" -I "$framework" \
    -S "$base/src/main/res" "${extra[@]}" "${res_dirs[@]}" \
    ${extra_packages:+--extra-packages "$extra_packages"} \
    -A "$target/assets" \
    -J "$target/generated-sources/r" -F "$target/resources.ap_"

# Robolectric reads the manifest and the .ap_ named here. Assets of src/test/assets, where a module has
# them, stand in for its own in a test copy of the .ap_.
apk=$target/resources.ap_
if [ -d "$base/src/test/assets" ]; then
    apk=$target/test-resources.ap_
    aapt package -f --auto-add-overlay --no-crunch -M "$base/src/main/AndroidManifest.xml" -I "$framework" \
        -S "$base/src/main/res" "${extra[@]}" "${res_dirs[@]}" \
        ${extra_packages:+--extra-packages "$extra_packages"} -A "$base/src/test/assets" -F "$apk"
fi
package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$base/src/main/AndroidManifest.xml" | head -1)
mkdir -p "$target/test-classes/com/android/tools"
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=%s\n' \
    "$base/src/main/AndroidManifest.xml" "$apk" "$package" > "$target/test-classes/com/android/tools/test_config.properties"
