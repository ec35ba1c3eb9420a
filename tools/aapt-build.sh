#!/usr/bin/env bash
# exec-maven-plugin, generate-sources:  aapt-build.sh <basedir> <build dir>
# In:  <build>/aars/**/x.aar (compile scope) and <build>/aars-test/**/x.aar (test scope), from maven-dependency-plugin
# Out: AAR classes exploded into <build>/classes (test AARs: <build>/test-classes),
#      <build>/generated-sources/r/**/R.java (app, commonutils and every AAR package) and BuildConfig.java,
#      <build>/resources.ap_, <build>/test-classes/com/android/tools/test_config.properties (read by Robolectric)
set -euo pipefail
BASE=$(cd "$1" && pwd); OUT=$2
AAPT=${AAPT:-aapt}
FRAMEWORK_RES=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
MANIFEST=$BASE/src/main/AndroidManifest.xml; GEN=$OUT/generated-sources/r; APK=$OUT/resources.ap_
command -v "$AAPT" >/dev/null && [ -f "$FRAMEWORK_RES" ] ||
  { echo "aapt-build.sh: run  apt-get install -y aapt android-framework-res unzip" >&2; exit 1; }
pkg_of() { sed -n 's/.*package="\([^"]*\)".*/\1/p' "$1" | head -n 1; }
aar_dirs() { [ -d "$1" ] && find "$1" -name AndroidManifest.xml -printf '%h\n' | LC_ALL=C sort || true; }

# 1. unzip each x.aar to x/ (maven-dependency-plugin has no 'aar' unarchiver)
for aar in $(find "$OUT/aars" "$OUT/aars-test" -name '*.aar' 2>/dev/null | LC_ALL=C sort); do
  dir=${aar%.aar}
  [ -d "$dir" ] && [ ! "$aar" -nt "$dir" ] || { rm -rf "$dir"; unzip -qo "$aar" -d "$dir"; }
done

# 2. AAR classes.jar + libs/*.jar exploded onto the class path
explode() { for jar in "$1"/classes.jar "$1"/libs/*.jar; do [ ! -f "$jar" ] || unzip -qo "$jar" -d "$2"; done; }
for d in $(aar_dirs "$OUT/aars");      do explode "$d" "$OUT/classes"; done
for d in $(aar_dirs "$OUT/aars-test"); do explode "$d" "$OUT/test-classes"; done

# 3. aapt: app res first (wins over libraries), then every AAR's res; R.java for every AAR package
res=(-S "$BASE/src/main/res"); assets=(); pkgs=(com.common.wangchong.commonutils)
[ ! -d "$BASE/src/main/assets" ] || assets+=(-A "$BASE/src/main/assets")
for d in $(aar_dirs "$OUT/aars"); do
  pkgs+=("$(pkg_of "$d/AndroidManifest.xml")")
  [ -z "$(ls -A "$d/res" 2>/dev/null)" ] || res+=(-S "$d/res")
  [ -z "$(ls -A "$d/assets" 2>/dev/null)" ] || assets+=(-A "$d/assets")
done
APP_PKG=$(pkg_of "$MANIFEST")
extra=$(printf '%s\n' "${pkgs[@]}" | grep -vx -e '' -e "$APP_PKG" | LC_ALL=C sort -u | paste -sd: - || true)
rm -rf "$GEN" "$APK"; mkdir -p "$GEN"
"$AAPT" package -f -m --auto-add-overlay --no-version-vectors -M "$MANIFEST" -I "$FRAMEWORK_RES" \
  "${res[@]}" "${assets[@]}" -J "$GEN" ${extra:+--extra-packages "$extra"} -F "$APK"
# the <permission> makes aapt write Manifest.java; the project keeps its own copy in src/main/java
APP_DIR=$GEN/${APP_PKG//.//}
rm -f "$APP_DIR/Manifest.java"
printf 'package %s;\n\npublic final class BuildConfig {\n    public static final boolean DEBUG = true;\n}\n' "$APP_PKG" > "$APP_DIR/BuildConfig.java"

# 4. Robolectric 4.18 reads exactly these three keys from this class-path resource
CFG=$OUT/test-classes/com/android/tools/test_config.properties
mkdir -p "$(dirname "$CFG")"
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=%s\n' "$MANIFEST" "$APK" "$APP_PKG" > "$CFG"
echo "aapt-build.sh: $(( ${#res[@]} / 2 )) res dirs; R.java for $APP_PKG ${extra//:/ }"
