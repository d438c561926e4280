# Unpacks the AARs that Maven copied, puts their classes on the class path, makes R with Debian's aapt and
# the stand-in backend's key store.
set -e
t=$PWD/target; r=$t/generated-sources/r; mkdir -p $r $t/classes $t/test-classes/com/android/tools
S=; P=
for a in $t/aars/*.aar; do
  d=${a%.aar}; mkdir -p $d; (cd $d && jar xf $a)
  [ -f $d/classes.jar ] && (cd $t/classes && jar xf $d/classes.jar)
  case $a in *react-android*) continue;; esac
  [ -n "$(ls -A $d/res 2>/dev/null)" ] || continue
  S="$S -S $d/res"; P="$P:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml)"
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $S \
  -I /usr/share/android-framework-res/framework-res.apk -J $r --extra-packages ${P#:} -F $t/resources.ap_
rm -f $r/com/solvatra/com/R.java
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\nandroid_custom_package=com.solvatra.com\n' \
  "$t/resources.ap_" "$PWD/src/main/AndroidManifest.xml" > $t/test-classes/com/android/tools/test_config.properties
# The backend stand-in's certificate for both of its host names; the tests' JVM trusts it (pom.xml).
[ -f $t/stub.p12 ] || keytool -genkeypair -alias stub -keyalg RSA -keysize 2048 -validity 3650 -storetype PKCS12 \
  -dname CN=www.ref-r.com -ext SAN=dns:www.ref-r.com,dns:www.campaign-host.example -keystore $t/stub.p12 -storepass changeit
