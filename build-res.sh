#!/bin/sh
# Run by Maven in target/ (generate-sources): unpacks the AARs that Maven copied to aar/, puts their
# classes on the class path (classes/), builds R and app.apk with aapt and compiles R into classes/.
set -e
mkdir -p classes r
res="" pkgs=""
for aar in aar/*.aar; do
    dir=dependency/$(basename "$aar" .aar)
    rm -rf "$dir" && mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qo "$jar" -d classes
    done
    if [ -n "$(ls -A "$dir/res" 2>/dev/null)" ]; then
        res="$res -S $dir/res"
        pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
        pkgs="$pkgs${pkgs:+:}$pkg"
    fi
done
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml -S ../src/main/res $res \
    -I /usr/share/android-framework-res/framework-res.apk -J r -F app.apk --extra-packages "$pkgs"
javac -nowarn --release 8 -d classes $(find r -name '*.java')
