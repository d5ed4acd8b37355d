#!/usr/bin/env bash
# Run by pom.xml before compiling: unpacks the AndroidX AARs that maven-dependency-plugin copied to
# target/aars, puts their classes into target/classes, compiles the app's res/ together with theirs
# by aapt into R classes for every package (target/r) and a resource apk, and writes the file by
# which Robolectric finds the manifest and that apk.
# Arguments: the target folder, framework-res.apk, the JDK's home.
set -euo pipefail
target=$1 framework=$2 jar=$3/bin/jar
res=(-S src/main/res) packages=()
mkdir -p "$target/classes" "$target/r" "$target/test-classes/com/android/tools"
for aar in "$target"/aars/*/*.aar; do
  dir=${aar%.aar}
  [ -d "$dir" ] || { mkdir -p "$dir" && (cd "$dir" && "$jar" xf "$aar"); }
  for j in "$dir"/classes.jar "$dir"/libs/*.jar; do
    if [ -f "$j" ]; then (cd "$target/classes" && "$jar" xf "$j"); fi
  done
  [ -d "$dir/res" ] && res+=(-S "$dir/res")
  packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I "$framework" \
  -J "$target/r" -F "$target/app.ap_" --extra-packages "$(IFS=:; echo "${packages[*]}")" "${res[@]}"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$target/app.ap_
PROPS
