#!/bin/sh
# Run by Maven (generate-sources) after every AAR was copied to target/aar/: puts the AARs' classes
# into target/classes, makes R (also com.ruralall.im.R) and target/resources.ap_ with aapt, and
# writes the file through which Robolectric finds the manifest, assets and resources.
set -e
B=$PWD/target; LIBS=""; PKGS=com.ruralall.im
mkdir -p $B/classes $B/generated-sources/r $B/test-classes/com/android/tools
for f in $B/aar/*.aar; do
  d=${f%.aar}; unzip -qo $f -d $d
  for j in $d/classes.jar $d/libs/*.jar; do [ -f $j ] && unzip -qo $j -d $B/classes; done
  [ -d $d/res ] && LIBS="$LIBS -S $d/res"
  [ -s $d/R.txt ] && PKGS="$PKGS:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml | head -n1)"
done
aapt package -f -m --auto-add-overlay -I /usr/share/android-framework-res/framework-res.apk \
  -M src/main/AndroidManifest.xml -S src/main/res -A src/main/assets $LIBS \
  --extra-packages $PKGS -J $B/generated-sources/r -F $B/resources.ap_
cat > $B/test-classes/com/android/tools/test_config.properties <<P
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/src/main/assets
android_resource_apk=$B/resources.ap_
android_custom_package=com.jalvadex.zhichat
P
