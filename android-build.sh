#!/usr/bin/env bash
# Android part of the Maven build (generate-sources), run by exec-maven-plugin from the project root:
# unpacks the AARs that maven-dependency-plugin copied to target/aar/{main,test} onto the class
# paths, links src/main/res with the AARs' resources through Debian's aapt into R.java and a
# resource apk, and tells Robolectric where the manifest and that apk are.
# $1: framework-res.apk (android-framework-res)
set -euo pipefail
framework=$1
target=target
out=$target/aar/unpacked
mkdir -p "$out" "$target/classes" "$target/test-classes/com/android/tools" "$target/generated-sources/r"

res_args=()
packages=(uni.dcloud.io.uniplugin_component com.sensetime.sample.common.motion)
for aar in "$target"/aar/test/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$out/$name
  rm -rf "$dir" && mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
  # An AAR that only the tests bring (Robolectric's androidx.test) goes on the test class path.
  classes=$target/classes
  [ -f "$target/aar/main/$name.aar" ] || classes=$target/test-classes
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -qo "$jar" -d "$classes"
  done
  [ "$classes" = "$target/classes" ] || continue
  if [ -d "$dir/res" ]; then
    # Debian's aapt reads <item type="id" name="x"/> but not the short form <id name="x"/>.
    find "$dir/res" -path '*/values*' -name '*.xml' -exec \
      sed -i -E 's#<id name="([^"]*)" ?/>#<item type="id" name="\1"/>#g' {} +
    res_args+=(-S "$dir/res")
  fi
  if [ -s "$dir/R.txt" ]; then
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
  fi
done

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I "$framework" \
  -S src/main/res "${res_args[@]}" --extra-packages "$extra" \
  -J "$target/generated-sources/r" -F "$target/resources.ap_"

root=$(pwd)
cat > "$target/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_resource_apk=$root/$target/resources.ap_
android_custom_package=cn.seldevia.zsb
EOF
