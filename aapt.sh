#!/usr/bin/env bash
# Runs in target/: unpacks the aar libraries that Maven copied to aar/ (their classes join classes/;
# those of the test-only ones in aar-test/ join test-classes/),
# makes R and resources.ap_ with Debian's aapt, and tells Robolectric where the app's manifest and resources are.
# Usage: aapt.sh <project dir> <framework-res.apk>
set -e
base=$1
mkdir -p classes generated-sources/r test-classes/com/android/tools
res=""
for a in aar/*.aar; do
    d=aar/$(basename "$a" .aar)
    mkdir -p "$d"
    unzip -qo "$a" -d "$d"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
        if [ -f "$j" ]; then unzip -qo "$j" -d classes -x 'META-INF/*'; fi
    done
    if [ -d "$d/res" ]; then res="$res -S $d/res"; fi
done
for a in aar-test/*.aar; do
    unzip -qo -p "$a" classes.jar > aar-test/classes.jar
    unzip -qo aar-test/classes.jar -d test-classes -x 'META-INF/*'
done
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" -I "$2" \
    -S "$base/src/main/res" $res -A "$base/src/main/assets" \
    --extra-packages androidx.appcompat:com.google.android.exoplayer2.ui \
    -J generated-sources/r -F resources.ap_
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=%s\n' \
    "$base/src/main/AndroidManifest.xml" "$PWD/resources.ap_" de.rallerel.novoetv.novoetvapplication \
    > test-classes/com/android/tools/test_config.properties
