#!/usr/bin/env bash
# Maven's generate-sources step (see pom.xml): unpacks the AAR libraries, puts their classes into
# target/classes, links their resources and the app's with Debian's aapt2 into the R classes and
# the resource package, and writes the test config through which Robolectric finds that package.
# Arguments: the folder of the copied .aar files, the build directory, Debian's framework-res.apk.
set -euo pipefail
aars=$1 out=$2 framework=$3
base=$(cd "$(dirname "$0")/.." && pwd)
unpacked=$out/aar-unpacked compiled=$out/compiled-res
mkdir -p "$unpacked" "$compiled" "$out/classes" "$out/generated-sources/r"
packages=() overlays=()
for aar in "$aars"/*.aar; do
    name=$(basename "$aar" .aar)
    dir=$unpacked/$name
    if [ ! -d "$dir" ]; then
        unzip -qo "$aar" -d "$dir"
        for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
            [ -f "$jar" ] && unzip -qo "$jar" -d "$out/classes" -x 'META-INF/*'
        done
    fi
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        [ -f "$compiled/$name.zip" ] || aapt2 compile --dir "$dir/res" -o "$compiled/$name.zip"
        overlays+=(-R "$compiled/$name.zip")
    fi
    package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
    # androidx.cardview's R is the project's own (src/main/java/androidx/cardview/R.java).
    [ "$package" = androidx.cardview ] || packages+=("$package")
done
rm -f "$compiled/app.zip"
aapt2 compile --dir "$base/src/main/res" -o "$compiled/app.zip"
aapt2 link --auto-add-overlay --manifest "$base/src/main/AndroidManifest.xml" -I "$framework" \
    "${overlays[@]}" -R "$compiled/app.zip" -A "$base/src/main/assets" \
    --custom-package com.cn.ralravex.dashcam.mobile \
    --extra-packages "$(IFS=:; echo "${packages[*]}")" \
    --stable-ids "$base/build/stable-ids.txt" \
    --java "$out/generated-sources/r" -o "$out/resources.ap_"

config=$out/test-classes/com/android/tools
mkdir -p "$config"
cat > "$config/test_config.properties" <<EOF
android_resource_apk=$out/resources.ap_
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_merged_assets=$base/src/main/assets
android_custom_package=com.cn.ralravex.dashcam.mobile
EOF
