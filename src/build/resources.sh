#!/usr/bin/env bash
# Does the Android build's part that Maven lacks, for a build on the JVM with Robolectric as host:
# unpacks the AARs that maven-dependency-plugin copied to target/aar (their classes onto the class
# path), links their resources and the app's with Debian's aapt2 into target/resources.ap_ with an
# R class per package, tells Robolectric where these are, and makes the stand-in feed's key pair.
set -euo pipefail
target=$1
base=$(cd "$(dirname "$0")/../.." && pwd)
work=$target/aar
framework=/usr/share/android-framework-res/framework-res.apk

# AAR contents: the main ones onto the app's class path, the test-only ones onto the tests'
unpack() { # scope, classes folder
    mkdir -p "$2"
    for aar in "$work/$1"/*.aar; do
        [ -e "$aar" ] || continue
        dir=$work/x/$(basename "$aar" .aar)
        if [ ! -d "$dir" ]; then
            mkdir -p "$dir" && (cd "$dir" && jar xf "$aar")
            (cd "$2" && jar xf "$dir/classes.jar" && rm -rf META-INF)
        fi
    done
}
unpack main "$target/classes"
unpack test "$target/test-classes"

# Each library's resources, compiled once; the app's on every build
mkdir -p "$work/flat"
overlays=() packages=()
for dir in "$work"/x/*/; do
    name=$(basename "$dir")
    [ -f "$work/main/$name.aar" ] || continue
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        [ -f "$work/flat/$name.zip" ] || aapt2 compile --dir "$dir/res" -o "$work/flat/$name.zip"
        overlays+=(-R "$work/flat/$name.zip")
    fi
    if [ -s "$dir/R.txt" ]; then
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    fi
done
rm -f "$work/flat/app.zip"
aapt2 compile --dir "$base/src/main/res" -o "$work/flat/app.zip"

rm -rf "$target/generated-sources/r"
mkdir -p "$target/generated-sources/r"
aapt2 link -o "$target/resources.ap_" -I "$framework" --manifest "$base/src/main/AndroidManifest.xml" \
    --java "$target/generated-sources/r" --auto-add-overlay \
    --extra-packages "$(IFS=:; echo "${packages[*]}")" "${overlays[@]}" -R "$work/flat/app.zip"

# Robolectric's binary resource mode reads this from the test class path
config=$target/test-classes/com/android/tools
mkdir -p "$config"
cat > "$config/test_config.properties" <<EOF
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=com.tormeno.giornali
EOF

# The stand-in news feed's certificate for its host name, and a trust store holding it
stubs=$target/stubs
if [ ! -f "$stubs/truststore.p12" ]; then
    mkdir -p "$stubs"
    keytool -genkeypair -alias feed -keyalg RSA -keysize 2048 -validity 3650 -dname CN=rss.adnkronos.com \
        -ext SAN=dns:rss.adnkronos.com -keystore "$stubs/feed.p12" -storetype PKCS12 -storepass giornali
    keytool -exportcert -alias feed -keystore "$stubs/feed.p12" -storepass giornali -file "$stubs/feed.cer"
    keytool -importcert -noprompt -alias feed -file "$stubs/feed.cer" -keystore "$stubs/truststore.p12" \
        -storetype PKCS12 -storepass giornali
fi
