#!/usr/bin/env bash
# Unzips the AARs that Maven copied into target/aar (classes into target/classes, res kept
# for aapt) and the test AARs into target/test-classes, then makes R.java for the app and the
# libraries with Debian's aapt, plus the resource apk and the config that Robolectric reads.
set -euo pipefail
cd "$(dirname "$0")/.."
T="$PWD/target"
X="$T/aar-unzipped"
mkdir -p "$T/classes" "$T/test-classes/com/android/tools" "$X"

for aar in "$T"/aar/*.aar; do
    [ -e "$aar" ] || continue
    name=$(basename "$aar" .aar)
    rm -rf "$X/$name"
    unzip -qo "$aar" -d "$X/$name"
    [ -f "$X/$name/classes.jar" ] && unzip -qo "$X/$name/classes.jar" -d "$T/classes"
    # the old support libraries keep their per-API classes in libs/internal_impl-*.jar
    for lib in "$X/$name"/libs/*.jar; do
        if [ -f "$lib" ]; then unzip -qo "$lib" -d "$T/classes"; fi
    done
    rm "$aar"
done
for aar in "$T"/aar-test/*.aar; do
    [ -e "$aar" ] || continue
    tmp=$(mktemp -d)
    unzip -qo "$aar" classes.jar -d "$tmp" && unzip -qo "$tmp/classes.jar" -d "$T/test-classes"
    rm -rf "$tmp" "$aar"
done

# aapt1 reads framework-res of API 29: mend what the AARs wrote for aapt2 and newer APIs.
res_args=(-S src/main/res)
packages=()
for dir in "$X"/*/; do
    res="$dir/res"
    [ -d "$res" ] || continue
    rm -rf "$res"/*-v3[0-9]*
    find "$res" -name '*.xml' -path '*/values*' -exec sed -i \
        -e 's/<id name=/<item type="id" name=/g' \
        -e '/<attr name="android:lStar"/d' \
        -e 's/\(<attr[^>]*name="android:[^"]*"\) format="[^"]*"/\1/g' \
        -e 's/\(<attr\) format="[^"]*" \(name="android:[^"]*"\)/\1 \2/g' \
        -e 's|<dimen name="\([^"]*\)">\([0-9.]*\)%</dimen>|<item name="\1" type="dimen" format="fraction">\2%</item>|g' {} +
    find "$res" -name '*.xml' ! -path '*/values*' -exec sed -i 's/"@id\//"@+id\//g' {} +
    res_args+=(-S "$res")
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
    if [ -n "$pkg" ] && [ -s "$dir/R.txt" ] && [ -f "$dir/classes.jar" ] \
        && unzip -p "$dir/classes.jar" | grep -a "${pkg//.//}/R\\$" >/dev/null; then
        packages+=("$pkg")
    fi
done

rm -rf "$T/generated-sources/r"
mkdir -p "$T/generated-sources/r"
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors \
    -M src/main/AndroidManifest.xml "${res_args[@]}" -A src/main/assets \
    -I /usr/share/android-framework-res/framework-res.apk \
    --extra-packages "$extra" \
    -J "$T/generated-sources/r" -F "$T/resources.ap_"

# core reads ColorStateListItem_android_lStar, which aapt1 can't declare (API 31): give it lStar's index.
for r in $(grep -rl "ColorStateListItem_lStar" "$T/generated-sources/r"); do
    sed -i 's/^\(\s*\)public static \(final \)\?int ColorStateListItem_lStar=\([0-9]*\);/&\n\1public static \2int ColorStateListItem_android_lStar=\3;/' "$r"
done

cat > "$T/test-classes/com/android/tools/test_config.properties" <<EOF
android_resource_apk=$T/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.galvotec.ztube
EOF
