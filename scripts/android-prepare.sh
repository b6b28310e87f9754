#!/usr/bin/env bash
# Build step run by Maven (generate-sources): unpacks the AAR dependencies onto the class path,
# makes R and the resource apk with aapt, writes Robolectric's test_config.properties, builds the
# NativeImageProcessor stand-in library, and makes the frame-server stand-in's key and trust stores.
# Arguments: the build directory (target) and the JDK's home.
set -euo pipefail
target=$1
java_home=$2
base=$(cd "$(dirname "$0")/.." && pwd)

unpack_aars() { # $1: folder of AARs, $2: classes folder
    local aar dir jar
    for aar in "$1"/*.aar; do
        dir=$target/aar/$(basename "$aar" .aar)
        rm -rf "$dir" && mkdir -p "$dir"
        (cd "$dir" && jar xf "$aar")
        for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
            # unzip warns and exits 11 when an exclusion matches nothing in that jar
            [ ! -f "$jar" ] || unzip -qo "$jar" -x 'META-INF/*' 'module-info.class' -d "$2" 2>/dev/null || [ $? -eq 11 ]
        done
    done
}
mkdir -p "$target/classes" "$target/test-classes"
unpack_aars "$target/aars" "$target/classes"
unpack_aars "$target/test-aars" "$target/test-classes"

packages=() res_dirs=()
for aar in "$target"/aars/*.aar; do
    dir=$target/aar/$(basename "$aar" .aar)
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
        res_dirs+=(-S "$dir/res")
    fi
done
mkdir -p "$target/generated-sources/r"
aapt package -f -m --auto-add-overlay \
    --extra-packages "$(IFS=:; echo "${packages[*]}")" \
    -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${res_dirs[@]}" \
    -A "$base/src/main/assets" \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J "$target/generated-sources/r" -F "$target/resources.ap_"

mkdir -p "$target/test-classes/com/android/tools"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<EOF
android_resource_apk=$target/resources.ap_
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_custom_package=com.Solraria.Photo.Editor.Photo.Frames
EOF

mkdir -p "$target/native"
gcc -shared -fPIC -O2 -I"$java_home/include" -I"$java_home/include/linux" \
    -o "$target/native/libNativeImageProcessor.so" "$base/stubs/native/NativeImageProcessor.c"

store=$target/frame-server
if [ ! -f "$store/truststore.p12" ]; then
    mkdir -p "$store"
    keytool -genkeypair -noprompt -alias frames -keyalg RSA -keysize 2048 -validity 3650 \
        -dname CN=frames.example -ext SAN=dns:frames.example,dns:cdn.example,dns:localhost \
        -storetype PKCS12 -keystore "$store/keystore.p12" -storepass changeit
    keytool -exportcert -alias frames -keystore "$store/keystore.p12" -storepass changeit -file "$store/frames.cer"
    keytool -importcert -noprompt -alias frames -file "$store/frames.cer" \
        -storetype PKCS12 -keystore "$store/truststore.p12" -storepass changeit
fi
