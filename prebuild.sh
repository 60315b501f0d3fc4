#!/bin/sh
# What Android's build does before javac, run by Maven (generate-sources) with the AARs' paths as $1:
# each AAR's classes.jar into target/classes, R and target/resources.ap_ by aapt from src/main/res and
# the AARs' res, BuildConfig, and com/android/tools/test_config.properties, where Robolectric finds them.
set -e
cd "$(dirname "$0")"
T=$PWD/target G=$PWD/target/generated-sources/r
mkdir -p $T/classes $G/com/ixviren/hujicam $T/test-classes/com/android/tools
S= P=
for a in $(echo "$1" | tr : ' '); do
  case $a in *.aar) ;; *) continue ;; esac
  d=$T/aars/$(basename $a .aar)
  [ -d $d ] || { mkdir -p $d; (cd $d && jar xf $a); (cd $T/classes && jar xf $d/classes.jar); }
  [ -d $d/res ] && S="$S -S $d/res" P="$P:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml)"
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $S \
  -I /usr/share/android-framework-res/framework-res.apk -J $G --extra-packages ${P#:} -F $T/resources.ap_
printf 'package com.ixviren.hujicam;\n\npublic final class BuildConfig {\n    public static final boolean DEBUG = true;\n}\n' \
  > $G/com/ixviren/hujicam/BuildConfig.java
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=com.ixviren.hujicam\n' \
  $PWD/src/main/AndroidManifest.xml $T/resources.ap_ > $T/test-classes/com/android/tools/test_config.properties
