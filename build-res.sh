#!/usr/bin/env bash
# Links the app's, Capacitor's and each AAR's res with Debian's aapt2 into target/app.apk and the
# R classes, and unpacks each AAR, whose classes.jar goes into target/classes.
set -e
cap=node_modules/@capacitor/android/capacitor/src/main
rm -rf target/flat target/generated-sources/r; mkdir -p target/flat target/classes
for f in target/aar/*.aar; do mkdir -p ${f%.aar}; (cd ${f%.aar} && jar xf ../${f##*/}); done
sed -i '/android:lStar/d' target/aar/core-1.15.0/res/values/values.xml
pkgs=com.getcapacitor.android
for d in target/aar/*/; do
  if [ -d $d/res ]; then aapt2 compile --dir $d/res -o target/flat/$(basename $d).zip; fi
  pkgs=$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml)
  (cd target/classes && jar xf ../../$d/classes.jar)
done
aapt2 compile --dir $cap/res -o target/flat/capacitor.zip
aapt2 compile --dir src/main/res -o target/app-res.zip
aapt2 link -o target/app.apk -I /usr/share/android-framework-res/framework-res.apk \
  --manifest src/main/AndroidManifest.xml --auto-add-overlay --extra-packages $pkgs \
  -A $cap/assets -A stubs/assets --java target/generated-sources/r target/flat/*.zip -R target/app-res.zip
rm target/generated-sources/r/com/bravelia/app/R.java
