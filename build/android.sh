#!/usr/bin/env bash
# Puts the AARs' classes on the class path and compiles the resources with Debian's aapt2
# (see ../shared/ANDROID-BUILD.md). Run by maven-antrun-plugin in generate-sources.
set -euo pipefail
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p $T/classes $T/test-classes $T/flat $T/android $T/generated-sources/r $T/aar-res

unpack_classes() { # aar, destination
  local tmp; tmp=$(mktemp -d)
  unzip -q -o "$1" 'classes.jar' 'libs/*.jar' -d "$tmp" 2>/dev/null || true
  for j in "$tmp"/classes.jar "$tmp"/libs/*.jar; do
    [ -f "$j" ] && unzip -q -o "$j" -x 'META-INF/*' -d "$2"
  done
  rm -rf "$tmp"
}

packages=()
libs=()
for aar in $T/aars/main/*.aar; do
  name=$(basename "$aar" .aar)
  unpack_classes "$aar" $T/classes
  dir=$T/aar-res/$name
  rm -rf "$dir"; mkdir -p "$dir"
  unzip -q -o "$aar" 'res/*' AndroidManifest.xml -d "$dir" 2>/dev/null || true
  packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    [ -f $T/flat/$name.zip ] || aapt2 compile --dir "$dir/res" -o $T/flat/$name.zip
    libs+=(-R $T/flat/$name.zip)
  fi
done
for aar in $T/aars/test/*.aar; do
  [ -e "$aar" ] || continue
  [ -e "$T/aars/main/$(basename "$aar")" ] || unpack_classes "$aar" $T/test-classes
done

app=()
if [ -d src/main/res ]; then
  rm -f $T/flat/app.zip
  aapt2 compile --dir src/main/res -o $T/flat/app.zip
  app=(-R $T/flat/app.zip)
fi
assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
extra=$(printf '%s\n' "${packages[@]}" | sort -u | grep -v '^$' | paste -sd: -)
aapt2 link -o $T/android/resources.apk -I $FRAMEWORK --manifest src/main/AndroidManifest.xml \
  "${assets[@]}" --auto-add-overlay "${libs[@]}" "${app[@]}" \
  --java $T/generated-sources/r --extra-packages "$extra"
