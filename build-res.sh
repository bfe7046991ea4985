#!/bin/bash
# Resources, with Debian's aapt: puts each AAR's classes beside the app's, makes the R classes of the app's
# packages and of every AAR, and the resource APK that Robolectric loads (test_config.properties).
set -e
cd "$(dirname "$0")"
T=target
mkdir -p $T/aar $T/classes $T/generated-sources/r $T/test-classes/com/android/tools src/main/assets
packages=com.drarerex.ralsalio:com.drarerex.ralsalio.fragments:com.drarerex.ralsalio.vborad_phone.wxapi:com.obsavel.meetmenu:com.obsavel.network:com.obsavel.update:com.vpanel.filebrowser:com.brivanex.update:com.drarerex.ralsalio.network.interactor
res=()
for a in $T/aars/*.aar; do
  d=$T/aar/$(basename "$a" .aar)/
  [ -d "$d" ] || unzip -qo "$a" -d "$d"
  for j in "$d"classes.jar "$d"libs/*.jar; do
    [ -f "$j" ] && { unzip -qo "$j" -d $T/classes -x 'META-INF/*' 2>/dev/null || true; }
  done
  if [ -d "$d"res ]; then
    res+=(-S "$d"res)
    packages=$packages:$(grep -o 'package="[^"]*"' "$d"AndroidManifest.xml | head -1 | cut -d'"' -f2)
  fi
done
aapt package -f --auto-add-overlay -m -J $T/generated-sources/r -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk --extra-packages "$packages" -F $T/resources.ap_
cat > $T/test-classes/com/android/tools/test_config.properties <<END
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/src/main/assets
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=com.drarerex.ralsalio_en_phone
END
# The replacement server's certificate (stubs/server) for the app's host names, and the trust store
# holding it that the tests and the start use.
if [ ! -f $T/stub-trust.p12 ]; then
  names=$(grep -v '^#' stubs/hosts | tr ' ' '\n' | grep -v '^127' | grep . | sed 's/^/dns:/' | paste -sd,)
  keytool -genkeypair -alias stub -keyalg RSA -keysize 2048 -validity 3650 -dname CN=stub-server \
    -ext "SAN=$names" -keystore $T/stub-server.p12 -storetype PKCS12 -storepass changeit -keypass changeit >/dev/null 2>&1
  keytool -exportcert -alias stub -keystore $T/stub-server.p12 -storepass changeit -file $T/stub-server.cer >/dev/null 2>&1
  keytool -importcert -noprompt -alias stub -file $T/stub-server.cer -keystore $T/stub-trust.p12 -storetype PKCS12 -storepass changeit >/dev/null 2>&1
fi
