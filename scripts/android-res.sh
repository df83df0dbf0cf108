#!/usr/bin/env bash
# Unpacks the AARs that Maven copied into target/aars: the classes of the app's into target/classes,
# of the test-only ones into target/test-classes. Then Debian's aapt compiles the app's and the
# libraries' resources and assets into target/app.apk, which Robolectric reads, and writes the R
# classes into target/generated-sources/r (androidx.core's own R is kept in src).
set -euo pipefail
cd "$(dirname "$0")/.."
res=()
packages=()
for scope in main test; do
    out=target/classes
    [ "$scope" = test ] && out=target/test-classes
    mkdir -p "$out"
    for aar in target/aars/"$scope"/*.aar; do
        dir=${aar%.aar}
        rm -rf "$dir"
        unzip -qo "$aar" -d "$dir"
        for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
            if [ -f "$jar" ]; then unzip -qo "$jar" -d "$out"; fi
        done
        if [ "$scope" = main ]; then
            [ -d "$dir/res" ] && res+=(-S "$dir/res")
            package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml")
            if [ "$package" != androidx.core ] && [[ " ${packages[*]} " != *" $package "* ]]; then
                packages+=("$package")
            fi
        fi
    done
done
mkdir -p target/generated-sources/r
aapt package -f -m --auto-add-overlay -J target/generated-sources/r -M src/main/AndroidManifest.xml \
    -S src/main/res "${res[@]}" -A src/main/assets \
    -I /usr/share/android-framework-res/framework-res.apk -F target/app.apk \
    --extra-packages "$(IFS=:; echo "${packages[*]}")"
