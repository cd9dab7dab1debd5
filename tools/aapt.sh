#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to target/aar (classes into target/classes) and runs
# Debian's aapt over the app's and the libraries' resources: it writes R for the app and for
# every library package that has resources, and target/resources.ap_ for Robolectric.
set -euo pipefail
out=target
mkdir -p "$out/classes" "$out/generated-sources/r"
res=() pkgs=()
for aar in "$out"/aar/*.aar; do
    dir="${aar%.aar}"
    if [ ! -d "$dir" ]; then
        mkdir -p "$dir"
        unzip -oq "$aar" -d "$dir"
        # aapt 1 does not know <id name="..."/>: write it the long way.
        find "$dir/res" -path '*/values*' -name '*.xml' -exec \
            sed -i 's#<id name="\([^"]*\)"[[:space:]]*/>#<item type="id" name="\1"/>#g' {} + 2>/dev/null || true
    fi
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -oq "$jar" -d "$out/classes" -x 'META-INF/*'
    done
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        res+=(-S "$dir/res")
    fi
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
    # The first commit holds these two R classes itself.
    case "$pkg" in
        androidx.lifecycle.runtime|androidx.lifecycle.viewmodel.savedstate|"") ;;
        *) [ -s "$dir/R.txt" ] && pkgs+=("$pkg") ;;
    esac
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J "$out/generated-sources/r" -F "$out/resources.ap_" \
    ${extra:+--extra-packages "$extra"}
