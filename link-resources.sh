#!/bin/bash
# Puts the classes of each AAR on the class path and links src/main/res with the AARs' res by
# Debian's aapt: R for com.calvazo and every library package, and the resources .ap_ that
# Robolectric reads through com/android/tools/test_config.properties.
set -e
t=target
mkdir -p $t/aar $t/classes $t/generated-sources/r $t/test-classes/com/android/tools
res="-S src/main/res"
packages=""
for aar in $t/aars/*.aar; do
    dir=$t/aar/$(basename $aar .aar)
    rm -rf $dir && unzip -qo $aar -d $dir
    [ -f $dir/classes.jar ] && unzip -qo $dir/classes.jar -d $t/classes
    [ -d $dir/res ] && res="$res -S $dir/res"
    packages="$packages:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $dir/AndroidManifest.xml | head -1)"
done
aapt package -f -m --auto-add-overlay --extra-packages ${packages#:} -M src/main/AndroidManifest.xml $res \
    -I /usr/share/android-framework-res/framework-res.apk -J $t/generated-sources/r -F $t/resources.ap_
cat > $t/test-classes/com/android/tools/test_config.properties <<END
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$t/resources.ap_
android_custom_package=com.calvazo
END
