#!/bin/sh
# Takes each AAR's classes, resources and manifest out of AAR_DIR, then has Debian's aapt make R
# for the app and for every AAR's package, and the resource APK that Robolectric reads.
# Usage: aapt.sh AAR_DIR CLASSES_DIR R_JAVA_DIR RESOURCE_APK MANIFEST RES_DIR ASSETS_DIR ANDROID_JAR
set -e
aars=$1 classes=$2 r=$3 apk=$4 manifest=$5 res=$6 assets=$7 android=$8
cd "$aars"
libraries="" packages=""
for f in *.aar; do
    d=${f%.aar}
    rm -rf "$d" && mkdir -p "$d"
    (cd "$d" && "$JAVA_HOME/bin/jar" xf "../$f" classes.jar res AndroidManifest.xml)
    [ -f "$d/classes.jar" ] && (cd "$classes" && "$JAVA_HOME/bin/jar" xf "$aars/$d/classes.jar")
    [ -d "$d/res" ] && libraries="$libraries -S $aars/$d/res"
    packages="$packages:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)"
done
rm -f "$classes/META-INF/MANIFEST.MF" "$apk"
aapt package -f -m --auto-add-overlay -J "$r" -M "$manifest" -S "$res" $libraries -A "$assets" \
    -I "$android" -F "$apk" --extra-packages "${packages#:}" 2>&1 | grep -v "^nothing matches overlay file" || true
[ -f "$apk" ]
