#!/usr/bin/env bash
# Build step run by Maven (generate-sources): unpacks the Android libraries (AARs), puts their
# classes on the classpath, and packs the app's and the libraries' resources with Debian's aapt,
# generating the libraries' R classes. Robolectric reads the packed resources.
set -euo pipefail
T=target
rm -rf $T/aar $T/generated-sources/aapt
mkdir -p $T/aar $T/classes $T/test-classes/com/android/tools $T/generated-sources/aapt

unpack() { # aar, folder for its classes
  local n; n=$(basename "$1" .aar)
  unzip -qo "$1" -d $T/aar/$n
  for j in $T/aar/$n/classes.jar $T/aar/$n/libs/*.jar; do
    [ -f "$j" ] && unzip -qo "$j" -x 'META-INF/*' -d "$2" > /dev/null
  done
  return 0
}
for f in $T/aar-files/*.aar; do unpack "$f" $T/classes; done
for f in $T/aar-test-files/*.aar; do
  [ -f $T/aar-files/$(basename "$f") ] || { unpack "$f" $T/test-classes; rm -rf $T/aar/$(basename "$f" .aar)/res; }
done

# aapt v1 reads neither <id name="x"/> nor the API 31 attribute android:lStar.
sed -i -E 's#<id name="([^"]+)"\s*/>#<item type="id" name="\1"/>#g' $T/aar/*/res/values/values.xml
sed -i '/android:lStar/d' $T/aar/core/res/values/values.xml

res=(); for d in $T/aar/*/res; do res+=(-S "$d"); done
aapt package -f -m --auto-add-overlay \
  --extra-packages androidx.activity:androidx.core:androidx.lifecycle.runtime:androidx.lifecycle.viewmodel:androidx.savedstate:androidx.customview.poolingcontainer:androidx.recyclerview:androidx.cardview:androidx.appcompat.resources:com.skydoves.colorpickerview \
  -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -F $T/resources.ap_ -J $T/generated-sources/aapt
# The app's own R classes are the ones in src/main/java.
rm -f $T/generated-sources/aapt/com/dravaro/light/R.java $T/generated-sources/aapt/androidx/fragment/R.java
sed -i -E 's#^(\s*)public static( final)? int ColorStateListItem_lStar=(.*)#&\n\1public static final int ColorStateListItem_android_lStar=\3#' \
  $T/generated-sources/aapt/androidx/core/R.java

cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=com.dravaro.light
PROPS
