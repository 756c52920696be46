#!/usr/bin/env bash
# Android build steps that Maven has no plugin for, run from pom.xml (generate-sources):
#  - unpacks the classes of every AAR dependency into target/aar-classes (Maven puts no AAR on a class path);
#  - copies each AAR's res/ with the three changes Debian's aapt (v1) needs;
#  - runs aapt over the app's and the libraries' resources: R classes into target/generated-sources/r,
#    the resource package (manifest, resources, assets) into target/app.ap_ for Robolectric.
# Usage: android-res.sh <target dir> <framework-res.apk>
set -euo pipefail
target=$1
framework=$2
base=$(cd "$(dirname "$0")/.." && pwd)
command -v aapt >/dev/null || { echo "aapt is missing: apt-get install -y aapt android-framework-res" >&2; exit 1; }
[ -f "$framework" ] || { echo "$framework is missing: apt-get install -y android-framework-res" >&2; exit 1; }

classes=$target/aar-classes
work=$target/aar-res
stamp=$target/aar-paths.done
IFS=: read -r -a aars < "$target/aar-paths.txt" || true

# AAR classes and resources, redone only when the list of AARs changes.
if ! cmp -s "$target/aar-paths.txt" "$stamp"; then
  rm -rf "$classes" "$work"
  mkdir -p "$classes" "$work"
  for aar in "${aars[@]}"; do
    name=$(basename "$aar" .aar)
    tmp=$work/$name
    mkdir -p "$tmp"
    unzip -q -o "$aar" 'classes.jar' 'libs/*.jar' 'res/*' 'AndroidManifest.xml' -d "$tmp" 2>/dev/null || true
    for jar in "$tmp"/classes.jar "$tmp"/libs/*.jar; do
      [ -f "$jar" ] && unzip -q -o "$jar" -x 'META-INF/*.SF' 'META-INF/*.RSA' 'META-INF/*.DSA' 'module-info.class' -d "$classes" >/dev/null
    done
    rm -rf "$tmp/classes.jar" "$tmp/libs"
    if [ -d "$tmp/res" ]; then
      # aapt v1 knows neither <id name=".."/> nor a format on an android: attribute in a styleable.
      find "$tmp/res" -path '*/values*' -name '*.xml' -exec perl -pi -e \
        's/<id name="([^"]*)"\s*\/>/<item type="id" name="$1"\/>/g; s/(<attr name="android:[^"]*")\s+format="[^"]*"/$1/g; s/<attr\s+format="[^"]*"\s+(name="android:[^"]*")/<attr $1/g' {} +
    fi
  done
  # Every @id/x that a library names before it defines it, declared up front.
  mkdir -p "$work/_ids/res/values"
  { echo '<?xml version="1.0" encoding="utf-8"?>'; echo '<resources>'
    grep -rhoE '@id/[A-Za-z0-9_]+' "$work"/*/res 2>/dev/null | sed 's#@id/##' | sort -u | sed 's#.*#  <item type="id" name="&"/>#'
    echo '</resources>'; } > "$work/_ids/res/values/ids.xml"
  # android:lStar (API 31) is not in the API 29 framework-res: a tiny package "android" declares it.
  lstar=$work/_lstar
  mkdir -p "$lstar/res/values"
  cat > "$lstar/AndroidManifest.xml" <<'EOF'
<manifest xmlns:android="http://schemas.android.com/apk/res/android" package="android"/>
EOF
  cat > "$lstar/res/values/public.xml" <<'EOF'
<resources>
  <attr name="lStar" format="float"/>
  <public type="attr" name="lStar" id="0x01010647"/>
</resources>
EOF
  aapt package -f -x -M "$lstar/AndroidManifest.xml" -S "$lstar/res" -I "$framework" -F "$lstar/lstar.apk" 2>&1 \
    | grep -v -e 'entryCount' -e 'entry count' || true
  cp "$target/aar-paths.txt" "$stamp"
fi

# R classes and the resource package.
res_args=(-S "$base/src/main/res")
packages=()
for dir in "$work"/*/; do
  [ -d "$dir/res" ] || continue
  res_args+=(-S "$dir/res")
  if [ -f "$dir/AndroidManifest.xml" ]; then
    pkg=$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
    [ -n "$pkg" ] && packages+=("$pkg")
  fi
done
extra=$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd: -)
assets=()
[ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")
rm -rf "$target/generated-sources/r"
mkdir -p "$target/generated-sources/r"
rm -f "$target/app.ap_"
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$base/src/main/AndroidManifest.xml" "${res_args[@]}" "${assets[@]}" \
  -I "$framework" -I "$work/_lstar/lstar.apk" \
  --extra-packages "$extra" \
  -J "$target/generated-sources/r" -F "$target/app.ap_" 2>&1 \
  | grep -v -e 'entryCount' -e 'entry count' -e '^\s*$' || true
[ -f "$target/app.ap_" ] || { echo "aapt made no resource package" >&2; exit 1; }
