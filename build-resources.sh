#!/usr/bin/env bash
# Unpacks the aars Maven copied (classes onto the classpath, res into aapt), makes R with Debian's aapt
# for the app, the library, eu.torvaza and the aar packages, and points Robolectric at the resource apk.
set -e
out=$1
cd "$(dirname "$0")"
res=(-S src/main/res)
packages=nl.ralvetec.mobile.library:eu.torvaza.common
mkdir -p "$out/classes" "$out/test-classes/com/android/tools" "$out/generated-sources/r"
for aar in "$out"/aars/*.aar; do
    dir=${aar%.aar}
    rm -rf "$dir" && unzip -q -o "$aar" -d "$dir"
    [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d "$out/classes" -x 'META-INF/*'
    [ -d "$dir/res" ] && res+=(-S "$dir/res")
    packages+=:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
done
aapt package -f -m --auto-add-overlay -J "$out/generated-sources/r" -M src/main/AndroidManifest.xml "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk --extra-packages "$packages" -F "$out/resources.ap_"
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\n' "$(cd "$out" && pwd)/resources.ap_" \
    "$(pwd)/src/main/AndroidManifest.xml" > "$out/test-classes/com/android/tools/test_config.properties"
