#!/usr/bin/env bash
# Unpacks the AARs that maven-dependency-plugin copied into target/aar (their classes.jar into the given classes
# folder, their res and manifest beside), then generates R.java (for the app's package, the extra packages given and
# each AAR's package) and target/resources.ap_ with Debian's aapt.
# A module with no manifest (stubs) only unpacks the classes.
# Usage (from a module's folder): aapt-package.sh <classes folder> [extra packages, colon-separated]
set -euo pipefail
classes="$1"
extra="${2:-}"
args=(-S src/main/res)
[ -d src/main/assets ] && args+=(-A src/main/assets)
mkdir -p "$classes" target/generated-sources/r
for aar in target/aar/*.aar; do
  [ -e "$aar" ] || continue
  dir="${aar%.aar}"
  if [ ! -d "$dir" ]; then
    mkdir -p "$dir"
    unzip -q -o "$aar" 'classes.jar' 'res/*' 'AndroidManifest.xml' -d "$dir" 2>/dev/null || true
    [ -f "$dir/classes.jar" ] && unzip -q -n "$dir/classes.jar" -d "$classes"
    # Debian's aapt reads no <id> tag: write it as an item.
    [ -d "$dir/res" ] && find "$dir/res" -name '*.xml' -path '*values*' -exec sed -i 's/<id name=\("[^"]*"\)/<item type="id" name=\1/g' {} +
  fi
  pkg=$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -n 1 | cut -d'"' -f2)
  [ -n "$pkg" ] && extra="${extra:+$extra:}$pkg"
  # The old support library's res repeats androidx's with other formats: its R is made from androidx's.
  case "$pkg" in android.support.*) ;; *) [ -d "$dir/res" ] && args+=(-S "$dir/res") ;; esac
done
[ -f src/main/AndroidManifest.xml ] || exit 0
aapt package -f -m --auto-add-overlay -J target/generated-sources/r -M src/main/AndroidManifest.xml "${args[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk ${extra:+--extra-packages "$extra"} -F target/resources.ap_
