#!/bin/bash
# Run by exec-maven-plugin in generate-sources, from ${project.basedir}; the AARs were copied to target/aars, target/test-aars.
set -euo pipefail
T=target FW=/usr/share/android-framework-res/framework-res.apk
for a in $T/aars/*.aar $T/test-aars/*.aar; do rm -rf "${a%.aar}"; unzip -qo "$a" -d "${a%.aar}"; done
# 1. AAR classes onto the class paths: main AARs -> target/classes, test AARs -> target/test-classes
for d in $T/aars/*/ $T/test-aars/*/; do d=${d%/}
  case $d in $T/aars/*) out=$T/classes;; *) out=$T/test-classes;; esac
  for j in $d/classes.jar $d/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d $out; done
done
# 2. aapt (v1): app res first, each AAR's res/ as an overlay; an R class for each AAR package that has an R.txt.
S=() P=()
for d in $T/aars/*/; do d=${d%/}
  [ -d $d/res ] && S+=(-S $d/res)
  [ -s $d/R.txt ] && P+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml | head -1)")
done
mkdir -p $T/generated-sources/r $T/test-classes/com/android/tools
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I $FW \
  -S src/main/res "${S[@]}" -A src/main/assets -J $T/generated-sources/r \
  --extra-packages "$(printf '%s\n' "${P[@]}" | sort -u | paste -sd:)" -F $T/resources.ap_
# 3. Tell Robolectric where the manifest and the resource APK (resources.arsc + assets) are
printf '%s\n' "android_merged_manifest=$PWD/src/main/AndroidManifest.xml" \
  "android_resource_apk=$PWD/$T/resources.ap_" "android_custom_package=com.argonaut.edgelighting" \
  > $T/test-classes/com/android/tools/test_config.properties
