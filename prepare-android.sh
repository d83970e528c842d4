#!/usr/bin/env bash
# Build step Maven can't do: puts the AARs' classes on the class paths, makes R and the resource
# APK with aapt, writes Robolectric's test config and the stand-in backend's certificate.
# Usage (from Maven's generate-sources): prepare-android.sh <java.home>
set -eu
cd "$(dirname "$0")"
t=target
mkdir -p $t/classes $t/test-classes/com/android/tools $t/generated-sources/r

res=(-S src/main/res)
pkgs=()
for aar in $t/aar/main/*.aar; do
    d=${aar%.aar}
    rm -rf "$d"; mkdir -p "$d"
    unzip -q -o "$aar" -d "$d"
    if [ -f "$d/classes.jar" ]; then unzip -q -o "$d/classes.jar" -d $t/classes; fi
    for j in "$d"/libs/*.jar; do
        if [ -f "$j" ]; then unzip -q -o "$j" -d $t/classes; fi
    done
    if [ -s "$d/R.txt" ] && [ -d "$d/res" ]; then
        res+=(-S "$d/res")
        pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)")
    fi
done
for aar in $t/aar/test/*.aar; do
    d=${aar%.aar}
    rm -rf "$d"; mkdir -p "$d"
    unzip -q -o "$aar" -d "$d"
    if [ -f "$d/classes.jar" ]; then unzip -q -o "$d/classes.jar" -d $t/test-classes; fi
done
rm -f $t/classes/META-INF/*.SF $t/classes/META-INF/*.RSA $t/classes/META-INF/*.DSA

extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" -A src/main/assets \
    -I /usr/share/android-framework-res/framework-res.apk -J $t/generated-sources/r \
    --extra-packages "$extra" -F $t/resources.ap_

here=$(pwd)
cat > $t/test-classes/com/android/tools/test_config.properties <<EOF
android_resource_apk=$here/$t/resources.ap_
android_merged_manifest=$here/src/main/AndroidManifest.xml
android_merged_assets=$here/src/main/assets
android_custom_package=lannomex.com.lannomex
EOF

if [ ! -f $t/stubs.p12 ]; then
    hosts=$(awk '{for (i = 2; i <= NF; i++) printf "dns:%s,", $i}' stubs/hosts)
    "$1/bin/keytool" -genkeypair -alias backend -keyalg RSA -keysize 2048 -validity 3650 \
        -storetype PKCS12 -keystore $t/stubs.p12 -storepass changeit -keypass changeit \
        -dname CN=localhost -ext "SAN=${hosts%,}" > /dev/null 2>&1
fi
