#!/usr/bin/env bash
# Build step run by Maven in generate-sources: puts the AARs' classes on the class paths, makes R
# and the resource APK with Debian's aapt, and the settings that point the server's name at this
# machine (hosts file, TLS key and trust store) for the tests and the start.
set -euo pipefail

target=$(pwd)/target

mkdir -p "$target/classes" "$target/test-classes/com/android/tools" "$target/generated-sources/r"

res=()
packages=()

for scope in main test; do
    classes=$target/classes

    if [ "$scope" = test ]; then
        classes=$target/test-classes
    fi

    for aar in "$target/aar/$scope"/*.aar; do
        [ -e "$aar" ] || continue

        dir=${aar%.aar}

        rm -rf "$dir"
        unzip -q -o "$aar" -d "$dir"

        if [ -f "$dir/classes.jar" ]; then
            unzip -q -o "$dir/classes.jar" -d "$classes"
        fi

        if [ "$scope" = main ] && [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
            res+=(-S "$dir/res")
            packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
        fi
    done
done

aapt package -f -m --auto-add-overlay \
    -M src/main/AndroidManifest.xml \
    -S src/main/res "${res[@]}" \
    -A src/main/assets \
    -I /usr/share/android-framework-res/framework-res.apk \
    --extra-packages "$(IFS=:; echo "${packages[*]}")" \
    -J "$target/generated-sources/r" \
    -F "$target/resources.ap_"

cat > "$target/test-classes/com/android/tools/test_config.properties" <<EOF
android_resource_apk=$target/resources.ap_
android_merged_manifest=$(pwd)/src/main/AndroidManifest.xml
android_custom_package=com.ixmerex.wallpaper
EOF

printf '127.0.0.1 www.wallpapers.example localhost\n' > "$target/hosts"

if [ ! -f "$target/truststore.p12" ]; then
    keytool -genkeypair -alias server -keyalg RSA -keysize 2048 -validity 3650 \
        -dname CN=www.wallpapers.example -ext SAN=dns:www.wallpapers.example \
        -storetype PKCS12 -keystore "$target/server.p12" -storepass wallpaper

    keytool -exportcert -alias server -keystore "$target/server.p12" -storepass wallpaper \
        -file "$target/server.crt"

    keytool -importcert -noprompt -alias server -file "$target/server.crt" \
        -storetype PKCS12 -keystore "$target/truststore.p12" -storepass wallpaper
fi
