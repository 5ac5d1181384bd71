#!/bin/bash
# Runs in Maven's generate-sources: unpacks the AAR dependencies (classes onto the class paths,
# resources into the link), links the app's resources with Debian's aapt into a resource APK,
# compiles the generated R classes and writes Robolectric's test_config.properties.
set -euo pipefail
cd "$(dirname "$0")/.."
T=${1:-$(pwd)/target}
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p $T/aars $T/classes $T/test-classes/com/android/tools $T/gen $T/assets

unpack() { # aar-file dest-classes-dir -> prints the unpacked folder
    local aar=$1 out=$T/aars/$(basename "$1" .aar)
    if [ ! -d "$out" ]; then
        mkdir -p "$out" && unzip -qo "$aar" -d "$out"
        # aapt1 refuses some AAR resources: rewrite them on the unpacked copy
        if [ -d "$out/res" ]; then
            find "$out/res" -name '*.xml' -path '*/values*' -exec sed -i -E \
                -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
                -e 's#(<attr name="android:[^"]*") format="[^"]*"#\1#g' \
                -e 's#<attr format="[^"]*" (name="android:[^"]*")#<attr \1#g' {} +
            find "$out/res" -name '*.xml' ! -path '*/values*' -exec sed -i 's#"@id/#"@+id/#g' {} +
        fi
    fi
    [ -f "$out/classes.jar" ] && unzip -qo "$out/classes.jar" -d "$2"
    for j in "$out"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d "$2"; done
    echo "$out"
}

RES=() PKGS=()
rm -rf $T/assets && mkdir -p $T/assets
[ -d src/main/assets ] && cp -r src/main/assets/. $T/assets/
for aar in $(tr ':' ' ' < $T/aar-main.txt); do
    dir=$(unpack "$aar" $T/classes)
    [ -d "$dir/res" ] && RES+=(-S "$dir/res")
    [ -d "$dir/assets" ] && cp -rn "$dir/assets/." $T/assets/
    PKGS+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
done
for aar in $(tr ':' ' ' < $T/aar-all.txt); do
    grep -q "$aar" $T/aar-main.txt || unpack "$aar" $T/test-classes > /dev/null
done

APP_RES=()
[ -d src/main/res ] && APP_RES=(-S src/main/res)
rm -rf $T/gen && mkdir -p $T/gen
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${APP_RES[@]}" "${RES[@]}" \
    -A $T/assets -I $FRAMEWORK -J $T/gen \
    --extra-packages "$(IFS=:; echo "${PKGS[*]}")" -F $T/resources.ap_
# The app's classes inline R's ids: when they change, drop the app's classes so all recompile.
SUM=$(cat $(find $T/gen -name R.java | sort) | md5sum)
if [ "$SUM" != "$(cat $T/r.sum 2>/dev/null)" ]; then
    rm -rf $T/classes/com/cyrono $T/maven-status
    echo "$SUM" > $T/r.sum
fi
javac --release 17 -nowarn -d $T/classes $(find $T/gen -name R.java)

B=$(pwd)
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$B/src/main/AndroidManifest.xml
android_merged_assets=$T/assets
android_resource_apk=$T/resources.ap_
android_custom_package=com.cyrono.gommix
PROPS
