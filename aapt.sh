#!/bin/bash
# generate-sources step, run by exec-maven-plugin from the module dir.
# Unpacks the AARs that maven-dependency-plugin copied to target/aars, puts each classes.jar's
# content into target/classes (so it is on the compile and test class paths), and lets aapt2
# build R.java for the app and for every AAR package that has resources (one id space) plus
# target/app.ap_, the resources apk that Robolectric loads (test_config.properties).
set -euo pipefail
t=target fw=/usr/share/android-framework-res/framework-res.apk
rm -rf $t/flat $t/generated-sources/r && mkdir -p $t/flat $t/generated-sources/r
res=() extra=()
for aar in $t/aars/*.aar; do
  d=${aar%.aar}
  unzip -qo "$aar" -d "$d"
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d $t/classes
  if [ -n "$(ls -A "$d/res" 2>/dev/null)" ]; then
    aapt2 compile --dir "$d/res" -o "$t/flat/$(basename "$d").zip"
    res+=(-R "$t/flat/$(basename "$d").zip")
  fi
  [ -s "$d/R.txt" ] && extra+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
done
aapt2 compile --dir src/main/res -o $t/flat/app.zip
aapt2 link -o $t/app.ap_ -I $fw --manifest src/main/AndroidManifest.xml --auto-add-overlay \
  --java $t/generated-sources/r --extra-packages "$(IFS=:; echo "${extra[*]}")" "${res[@]}" -R $t/flat/app.zip
