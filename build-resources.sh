#!/bin/bash
# Run by Maven at generate-sources. Maven puts no AAR on a class path, so this unpacks the AARs
# that copy-dependencies left in target/aar: their classes go to target/classes, their resources
# are linked with the app's by aapt into R sources and the resource APK that Robolectric reads.
set -e
cd "$(dirname "$0")"
top=$PWD
out=target/aar-unpacked
rm -rf $out target/generated-sources/r
mkdir -p $out target/classes/com/android/tools target/generated-sources/r
res=(-S src/main/res)
packages=
for aar in target/aar/*.aar; do
  dir=$out/$(basename "$aar" .aar)
  unzip -qo "$aar" -d "$dir"
  package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
  if [ -f "$dir/classes.jar" ]; then
    unzip -qo "$dir/classes.jar" -d "$dir/classes"
    if grep -rqs "${package//.//}/R\\$" "$dir/classes"; then packages=$packages:$package; fi
    cp -r "$dir/classes/." target/classes/
  fi
  if [ -d "$dir/res" ]; then
    # aapt v1 reads these only after three fixes.
    find "$dir/res" -path '*/values*/*.xml' -exec sed -i -E \
      -e 's/<id name=/<item type="id" name=/g' -e 's/(<attr name="android:[^"]*") format="[^"]*"/\1/g' \
      -e 's/<attr format="[^"]*" (name="android:)/<attr \1/g' {} +
    find "$dir/res" -name '*.xml' ! -path '*/values*' -exec sed -i 's/"@id\//"@+id\//g' {} +
    res+=(-S "$dir/res")
  fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J target/generated-sources/r \
  --extra-packages "${packages#:}" -F target/resources.ap_
cat > target/classes/com/android/tools/test_config.properties <<EOF
android_merged_manifest=$top/src/main/AndroidManifest.xml
android_resource_apk=$top/target/resources.ap_
android_custom_package=com.wireguard.android
EOF
