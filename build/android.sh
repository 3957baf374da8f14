#!/usr/bin/env bash
# The Android build steps Maven has no plugin for (exec-maven-plugin runs this in generate-sources):
# jetify grantor, put each AAR's classes on the class path, and link the app's and the AARs' resources
# with Debian's aapt into R classes (target/generated-sources/r) and target/resources.ap_ for Robolectric.
set -euo pipefail
cd "$(dirname "$0")/.."
t=target
ex=$t/aar
rm -rf "$ex" "$t/generated-sources/r"
mkdir -p "$ex" "$t/classes" "$t/generated-sources/r" "$t/run"
res=()
pkgs=()
for aar in "$t"/aars/*.aar; do
    name=$(basename "$aar" .aar)
    if [[ $name == com.github.dfqin.grantor-* ]]; then
        java -cp "$t/jetifier/*" build/Jetify.java "$aar" "$ex/$name.aar"
        aar=$ex/$name.aar
    fi
    unzip -q -o "$aar" -d "$ex/$name"
    for jar in "$ex/$name"/classes.jar "$ex/$name"/libs/*.jar; do
        [ -f "$jar" ] && unzip -q -o "$jar" -d "$t/classes"
    done
    if [ -d "$ex/$name/res" ] && [ -n "$(ls -A "$ex/$name/res")" ]; then
        # aapt v1 does not take <id name="x"/> in values
        find "$ex/$name/res" -path '*/values*' -name '*.xml' -exec sed -i -E 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' {} +
        res+=(-S "$ex/$name/res")
        pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$ex/$name/AndroidManifest.xml" | head -n 1)")
    fi
done
assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" "${assets[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk -J "$t/generated-sources/r" -F "$t/resources.ap_" \
    --extra-packages "$(IFS=:; echo "${pkgs[*]}")"
# the first commit keeps its own Manifest class
rm -f "$t/generated-sources/r/com/cylatro/ddreader/Manifest.java"
