#!/usr/bin/env bash
# Called by exec-maven-plugin in generate-sources, after dependency:copy-dependencies copied every
# AAR to target/aars/{main,test}/.  It
#   1. unzips each AAR's classes.jar (+ libs/*.jar) into target/classes  -> compile + test classpath,
#   2. compiles app res + all AAR res with aapt -> target/generated-sources/aapt/**/R.java
#      (app package + every library package, same ids) and target/resources.ap_,
#   3. writes com/android/tools/test_config.properties for Robolectric (binary resources mode).
set -euo pipefail
BASE=$1; T=$2
AARS=$T/aars; CLS=$T/classes; GEN=$T/generated-sources/aapt; RES=$T/aar-res
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk   # API 29: newest aapt can link against
MAX_API=29
command -v aapt >/dev/null || { echo "aapt missing: apt-get install aapt android-framework-res" >&2; exit 1; }
# explode the AARs copied by dependency:copy-dependencies (target/aars/{main,test}/*.aar)
for a in "$AARS"/main/*.aar "$AARS"/test/*.aar; do
  [ -f "$a" ] || continue
  x=${a%.aar}; rm -rf "$x"; mkdir -p "$x"; unzip -qo "$a" -d "$x"
done
rm -rf "$GEN" "$RES"; mkdir -p "$CLS" "$GEN" "$RES" "$T/test-classes/com/android/tools"

res_args=(-S "$BASE/src/main/res"); pkgs=()
# test-scope AARs (androidx.test monitor/core...): classes only, onto the test classpath
for d in "$AARS"/test/*/; do
  [ -d "$d" ] || continue
  for j in "$d"classes.jar "$d"libs/*.jar; do
    [ -f "$j" ] && unzip -qqo "$j" -d "$T/test-classes" -x 'META-INF/MANIFEST.MF' 'META-INF/*.SF' 'META-INF/*.RSA' 'META-INF/*.DSA' 2>/dev/null
  done
done
for d in "$AARS"/main/*/; do
  name=$(basename "$d")
  # 1. classes (keep META-INF/*.kotlin_module: kotlinc needs them for top-level functions)
  for j in "$d"classes.jar "$d"libs/*.jar; do
    [ -f "$j" ] && unzip -qqo "$j" -d "$CLS" -x 'META-INF/MANIFEST.MF' 'META-INF/*.SF' 'META-INF/*.RSA' 'META-INF/*.DSA' 2>/dev/null
  done
  # 2. resources: copy, drop qualifiers newer than framework-res (values-v31 etc. use API 31+ attrs)
  if [ -d "$d"res ] && [ -n "$(ls -A "$d"res)" ]; then
    cp -r "$d"res "$RES/$name"
    for q in "$RES/$name"/*; do
      v=$(basename "$q" | grep -o -- '-v[0-9]\+' | tail -1 | tr -dc 0-9 || true)
      if [ -n "$v" ] && [ "$v" -gt $MAX_API ]; then rm -rf "$q"; fi
    done
    res_args+=(-S "$RES/$name")
  fi
  if [ -s "$d"R.txt ]; then
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d"AndroidManifest.xml | head -1)")
  fi
done
# pre-AndroidX AARs (ucrop 2.2.0 -> com.android.support:*, excluded in the pom): rewrite to androidx
perl "$BASE/build/jetify.pl" "$BASE/build/jetifier-map.txt" "$CLS" "$RES"
# aapt1 cannot read some aapt2-era syntax in AAR values (<id>, <macro>, duplicate styleable attrs)
aapt dump resources "$FRAMEWORK" | sed -n 's#.*spec resource 0x[0-9a-f]* android:attr/\([A-Za-z0-9_]*\).*#\1#p' | sort -u > "$T/framework-attrs.txt"
perl "$BASE/build/aapt1-compat.pl" "$T/framework-attrs.txt" "$T/aapt1-compat-res" "$RES"
res_args+=(-S "$T/aapt1-compat-res")
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd: -)

aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$BASE/src/main/AndroidManifest.xml" "${res_args[@]}" \
  -I "$FRAMEWORK" -J "$GEN" -F "$T/resources.ap_" \
  --extra-packages "$extra"

# view binding classes, as Android's build makes them (the checked-in ones are kept)
rm -rf "$T/generated-sources/viewbinding"
python3 "$BASE/build/viewbinding.py" "$BASE/src/main/res" "$BASE/src/main/java" "$T/generated-sources/viewbinding" com.talsatro.perfectgym

cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$BASE/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_custom_package=com.talsatro.perfectgym
PROPS
