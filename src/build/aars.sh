#!/usr/bin/env bash
# Unpacks the AARs that maven-dependency-plugin copied (target/aar/main and target/aar/test): their
# classes go into target/classes or target/test-classes, and their resources are compiled with the
# app's by Debian's aapt, which writes R.java for the app and every library package and the
# resource APK that Robolectric loads.
set -euo pipefail
target=$1
base=$(cd "$target/.." && pwd)
res_args=()
packages=()

unpack() { # unpack KIND CLASSES_DIR
    local aar name dir jar
    mkdir -p "$2"
    for aar in "$target/aar/$1"/*.aar; do
        if [ ! -e "$aar" ]; then continue; fi
        name=$(basename "$aar" .aar)
        dir="$target/aar/unpacked/$name"
        rm -rf "$dir"
        mkdir -p "$dir"
        unzip -q -o "$aar" -d "$dir"
        for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
            if [ -f "$jar" ]; then unzip -q -o "$jar" -d "$2"; fi
        done
        if [ "$1" = main ] && [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
            res_args+=(-S "$dir/res")
        fi
        if [ "$1" = main ] && [ -s "$dir/R.txt" ]; then
            packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
        fi
    done
}

unpack main "$target/classes"
unpack test "$target/test-classes"

extra=$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd: -)
mkdir -p "$target/generated-sources/r"
aapt package -f -m --auto-add-overlay --no-version-vectors \
    -M "$base/src/main/AndroidManifest.xml" \
    -I /usr/share/android-framework-res/framework-res.apk \
    -S "$base/src/main/res" "${res_args[@]}" \
    -A "$base/src/main/assets" \
    -J "$target/generated-sources/r" \
    -F "$target/resources.ap_" \
    --extra-packages "$extra"
