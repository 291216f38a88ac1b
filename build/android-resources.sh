#!/usr/bin/env bash
# Does the Android part of the build that Maven can't: unpacks the AndroidX AARs (their classes go
# into target/classes, those of the test-only ones into target/aar/test-classes), compiles the
# resources with Debian's aapt into the R classes and target/resources.ap_, builds the database
# asset from its SQL, and writes the file through which Robolectric finds the app.
set -euo pipefail
cd "$(dirname "$0")/.."
out=$PWD/target
rm -rf "$out/aar/unpacked" "$out/aar/test-classes" "$out/generated-sources/r" "$out/assets"
mkdir -p "$out/aar/unpacked" "$out/aar/test-classes" "$out/generated-sources/r" "$out/assets" "$out/classes"

sqlite3 "$out/assets/mremm-mobile.db3" < src/main/database/mremm-mobile.sql

res=()
packages=gov.nih.nlm.sis.mremm:gov.nih.nlm.wiser.utility
for aar in "$out"/aar/main/*.aar; do
    dir="$out/aar/unpacked/$(basename "$aar" .aar)"
    unzip -q -o "$aar" -d "$dir"
    [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d "$out/classes"
    if [ -d "$dir/res" ]; then
        # aapt v1 rejects <id name="x"/> in values files.
        find "$dir/res" -path '*/values*' -name '*.xml' \
            -exec sed -i 's|<id name="\([^"]*\)"[[:space:]]*/>|<item type="id" name="\1"/>|g' {} +
        res+=(-S "$dir/res")
    fi
    if [ -s "$dir/R.txt" ]; then
        packages+=":$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)"
    fi
done
for aar in "$out"/aar/all/*.aar; do
    [ -e "$out/aar/main/$(basename "$aar")" ] && continue
    unzip -p "$aar" classes.jar > "$out/aar/unpacked/classes.jar"
    unzip -q -o "$out/aar/unpacked/classes.jar" -d "$out/aar/test-classes"
done

aapt package -f -m --auto-add-overlay \
    -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk \
    -A "$out/assets" -J "$out/generated-sources/r" -F "$out/resources.ap_" \
    --extra-packages "$packages"

mkdir -p "$out/aar/test-classes/com/android/tools"
cat > "$out/aar/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$out/resources.ap_
android_custom_package=gov.nih.nlm.sis.remm
PROPS
