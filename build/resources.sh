#!/bin/bash
# Turns src/main/res and the AARs' resources into R classes and a resource apk with Debian's aapt,
# and puts the AARs' classes in target/classes (Maven leaves AARs off the class path).
# Called by the pom in generate-sources, after copy-dependencies filled target/aar*.
set -euo pipefail
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
rm -rf $T/unpacked $T/gen
mkdir -p $T/unpacked $T/gen $T/classes $T/test-classes/com/android/tools

res_args=()
packages=com.wang.avi:android.support.v7.appcompat:android.support.compat:android.support.design
packages=$packages:android.support.coordinatorlayout:android.support.coreui:android.support.fragment
for aar in $T/aar/*.aar $T/aar-support/*.aar; do
    dir=$T/unpacked/$(basename "$aar" .aar)
    unzip -qo "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qo "$jar" -d $T/classes -x 'META-INF/*'
    done
    # The support library's resources clash with androidx's: only their classes are used.
    case "$aar" in $T/aar-support/*) continue ;; esac
    package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
    packages=$packages:$package
    if [ -d "$dir/res" ]; then
        # aapt 10 reads no <id name="x"/> in values files.
        find "$dir/res" -path '*/values*' -name '*.xml' \
            -exec sed -i 's#<id name="\([^"]*\)"\s*/>#<item type="id" name="\1"/>#g' {} +
        res_args+=(-S "$dir/res")
    fi
done

aapt package -f -m --auto-add-overlay --no-version-vectors \
    -M src/main/AndroidManifest.xml -I $FRAMEWORK -J $T/gen -F $T/resources.ap_ \
    --extra-packages "$packages" -S src/main/res -S build/res "${res_args[@]}"
javac -nowarn -d $T/classes $(find $T/gen -name R.java)

# Robolectric finds the app's manifest and resources through this file.
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_resources=$PWD/src/main/res
android_merged_assets=$PWD/src/main/assets
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=in.almerio.virgofabricator
PROPS
