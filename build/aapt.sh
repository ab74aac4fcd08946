#!/usr/bin/env bash
# Runs in generate-sources (called by antrun). $1 = project basedir, $2 = app package
# Unzips the AARs onto the class path and makes R classes for the app and every library package with Debian's aapt.
set -euo pipefail
B="$1"; PKG="$2"
T="$B/target"
FW=/usr/share/android-framework-res/framework-res.apk
[ -f "$FW" ] || { echo "missing $FW: apt-get install aapt android-framework-res" >&2; exit 1; }
command -v aapt >/dev/null || { echo "missing aapt: apt-get install aapt" >&2; exit 1; }
mkdir -p "$T/classes" "$T/generated-sources/r" "$T/test-classes/com/android/tools"
RES_ARGS=(-S "$B/src/main/res")
EXTRA=()
# resources of the stand-ins in stubs/ (lk.payhere.androidsdk.R)
if [ -d "$B/stubs/res" ]; then RES_ARGS+=(-S "$B/stubs/res"); EXTRA+=(lk.payhere.androidsdk); fi
for a in "$T"/aars/*.aar; do
  d="$T/aar/$(basename "$a" .aar)"
  # unpacked once per build tree (mvn clean starts over)
  if [ ! -f "$d/.unpacked" ]; then
  mkdir -p "$d" && (cd "$d" && jar xf "$a")
  # aapt (v1) fixes for aapt2-era AAR values: <id name=x/> tag; format= on android: attrs in declare-styleable
  if [ -d "$d/res" ]; then
    find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
      -e 's#<id name="([^"]+)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
      -e 's#<attr format="[^"]*" name="(android:[^"]+)"#<attr name="\1"#g' \
      -e 's#<attr name="(android:[^"]+)" format="[^"]*"#<attr name="\1"#g' {} +
    # aapt v1 rejects forward @id/ references inside a layout: make them @+id/
    find "$d/res" \( -path '*/layout*' -o -path '*/xml*' \) -name '*.xml' -exec sed -i -e 's#"@id/#"@+id/#g' {} +
  fi
  # 1. AAR classes -> target/classes (on compile + test class path as the output dir)
  [ -f "$d/classes.jar" ] && (cd "$T/classes" && jar xf "$d/classes.jar" && rm -rf META-INF/MANIFEST.MF)
  # kotlinc 1.7 (run with -Xskip-metadata-version-check for android-all 15) crashes on 1.9+ .kotlin_module files (1.8 is read fine)
  # ("Protocol message contained an invalid tag (zero)"), e.g. androidx.test:monitor 1.8.0: drop those
  for km in "$T"/classes/META-INF/*.kotlin_module; do
    [ -f "$km" ] || continue
    read -r maj min <<<"$(od -An -tu4 --endian=big -j4 -N8 "$km")"
    if [ "$maj" -gt 1 ] || [ "$min" -ge 9 ]; then echo "dropping $km (metadata $maj.$min)"; rm -f "$km"; fi
  done
  if [ -d "$d/libs" ]; then for j in "$d"/libs/*.jar; do [ -f "$j" ] && (cd "$T/classes" && jar xf "$j"); done; fi
  touch "$d/.unpacked"
  fi
  # 2. resources + R package of each AAR that has resources
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    RES_ARGS+=(-S "$d/res")
    p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
    [ -n "$p" ] && EXTRA+=("$p")
  fi
done
EXTRA_JOINED=$(IFS=:; echo "${EXTRA[*]}")
cp "$B/src/main/AndroidManifest.xml" "$T/AndroidManifest.xml"
set -x
aapt package -f -m --auto-add-overlay \
  -M "$T/AndroidManifest.xml" -I "$FW" "${RES_ARGS[@]}" \
  -J "$T/generated-sources/r" --extra-packages "$EXTRA_JOINED" \
  -F "$T/resources.ap_"
set +x
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$T/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_custom_package=$PKG
PROPS
