#!/bin/bash
# Run by Maven (generate-sources): puts the classes of the AARs that initialize copied into
# target/aar on the class path, generates R with aapt, writes Robolectric's test_config.properties,
# and makes the TLS key pair and hosts file of the newsapi.org stand-in (stubs/server).
set -e
cd "$(dirname "$0")"
T=$PWD/target
mkdir -p "$T/classes" "$T/test-classes/com/android/tools" "$T/generated-sources/r"
RES=(); PKG=()
for scope in main test; do
  out=$T/classes; [ $scope = test ] && out=$T/test-classes
  for aar in "$T"/aar/$scope/*.aar; do
    d=$T/aar/unpacked/$(basename "$aar" .aar)
    rm -rf "$d"; mkdir -p "$d"; unzip -qo "$aar" -d "$d"
    [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d "$out"
    [ $scope = main ] || continue
    [ -d "$d/res" ] && RES+=(-S "$d/res")
    PKG+=($(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1))
  done
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk -S src/main/res "${RES[@]}" \
  -A src/main/assets --extra-packages "$(IFS=:; echo "${PKG[*]}")" \
  -J "$T/generated-sources/r" -F "$T/resources.ap_"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/src/main/assets
android_resource_apk=$T/resources.ap_
android_custom_package=com.torvelor.newspaper
EOF
if [ ! -f "$T/truststore.p12" ]; then
  rm -f "$T/newsapi.p12"
  keytool -genkeypair -alias newsapi -keyalg RSA -keysize 2048 -validity 3650 -dname CN=newsapi.org \
    -ext SAN=dns:newsapi.org -keystore "$T/newsapi.p12" -storetype PKCS12 -storepass changeit -keypass changeit
  keytool -exportcert -rfc -alias newsapi -keystore "$T/newsapi.p12" -storepass changeit -file "$T/newsapi.pem"
  keytool -importcert -noprompt -alias newsapi -file "$T/newsapi.pem" -keystore "$T/truststore.p12" \
    -storetype PKCS12 -storepass changeit
fi
printf '127.0.0.1 newsapi.org\n127.0.0.1 localhost\n' > "$T/hosts"
