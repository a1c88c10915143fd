#!/usr/bin/env bash
# Runs during generate-sources: puts the classes of each unpacked Android library (aar) on the
# class path, makes R for the app and for each library package with Debian's aapt, packages the
# resources, and writes the file from which Robolectric reads them.
# Argument: the build directory (target).
set -euo pipefail
target="$1"
root="$(cd "$(dirname "$0")/.." && pwd)"
aars="$target/aars"
classes="$target/classes"
mkdir -p "$classes" "$target/generated-sources/r"

# Each library file (aar) is unpacked beside itself; androidx.test:monitor, which comes with
# Robolectric as an aar, only for its classes.jar, which the tests' class path names.
for file in "$aars"/*.aar "$target"/test-aars/*.aar; do
    [ -f "$file" ] || continue
    dir="${file%.aar}"
    [ -d "$dir" ] && [ "$dir" -nt "$file" ] || { rm -rf "$dir"; unzip -qo "$file" -d "$dir"; }
done

res_args=()
packages=()
for aar in "$aars"/*/; do
    [ -f "$aar/classes.jar" ] && unzip -qo "$aar/classes.jar" -d "$classes" -x 'META-INF/*'
    for jar in "$aar"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qo "$jar" -d "$classes" -x 'META-INF/*'
    done
    if [ -d "$aar/res" ] && [ -n "$(ls -A "$aar/res")" ]; then
        res_args+=(-S "$aar/res")
        package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -1)
        [ -n "$package" ] && packages+=("$package")
    fi
done

assets_args=()
[ -d "$root/src/main/assets" ] && assets_args=(-A "$root/src/main/assets")

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay \
    -M "$root/src/main/AndroidManifest.xml" \
    -S "$root/src/main/res" "${res_args[@]}" "${assets_args[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J "$target/generated-sources/r" -F "$target/resources.ap_" \
    --extra-packages "$extra"

mkdir -p "$classes/com/android/tools"
cat > "$classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$target/resources.ap_
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_merged_assets=$root/src/main/assets
android_custom_package=com.melnerel.books
PROPS
