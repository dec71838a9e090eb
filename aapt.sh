# Builds R and the resource APK with Debian's aapt, and puts the AARs' classes on the class path.
# Run by Maven in generate-sources, from the project folder.
set -e
out=target
mkdir -p $out/generated-sources/r $out/classes/com/android/tools
res=""
packages=""
for aar in $out/aar/*.aar; do
    dir=${aar%.aar}
    mkdir -p $dir && unzip -qo $aar -d $dir
    [ -f $dir/classes.jar ] && (cd $out/classes && unzip -qo ../../$dir/classes.jar -x 'META-INF/*')
    if [ -d $dir/res ]; then
        res="$res -S $dir/res"
        packages="$packages:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $dir/AndroidManifest.xml | head -1)"
    fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $res \
    -I /usr/share/android-framework-res/framework-res.apk -J $out/generated-sources/r \
    --extra-packages ${packages#:} -F $out/resources.ap_
# Robolectric finds the resources through this file
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\n' "$PWD/$out/resources.ap_" "$PWD/src/main/AndroidManifest.xml" \
    > $out/classes/com/android/tools/test_config.properties
