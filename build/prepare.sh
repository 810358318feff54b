#!/usr/bin/env bash
# Run by Maven (generate-sources): gathers the listed sources, unpacks the aars and runs aapt.
#   build/parts/*.txt    the first-commit files (under src/main/java) and gap files that are built
#   stubs/<name>/        stand-ins for outside code, each a source tree
#   target/aar-files     the aars that Maven resolved (dependency:copy-dependencies)
# Makes target/selected/java, target/stubs, the aars' classes in target/classes (test-only ones in
# target/test-classes), R.java for every R package in target/generated-sources/r, the resource
# apk target/app.ap_ and Robolectric's com/android/tools/test_config.properties.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}

# 1. sources
rm -rf $T/selected && mkdir -p $T/selected/java
cat build/parts/*.txt | sed -e 's/#.*//' -e 's/[[:space:]]*$//' | { grep -v '^$' || true; } | sort -u > $T/selected.list
tar -C src/main/java -cf - -T $T/selected.list | tar -C $T/selected/java -xf -
# the stand-ins, stubs/<name>/<package path>, as one source tree (Kotlin finds Java by its path)
rm -rf $T/stubs && mkdir -p $T/stubs
for stub in stubs/*/; do
  [ -d "$stub" ] && (cd "$stub" && find . -name '*.java' -o -name '*.kt' | tar -cf - -T -) | tar -C $T/stubs -xf -
done

# 2. aars
mkdir -p $T/aars $T/classes $T/test-classes
RES_DIRS=() PACKAGES=()
for aar in $T/aar-files/*.aar; do
  name=$(basename "$aar" .aar) dir=$T/aars/$name
  if [ ! -d "$dir" ] || [ "$aar" -nt "$dir" ]; then
    rm -rf "$dir" && mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
  fi
  case "$name" in monitor-*|espresso-*|core-1*|runner-*|junit-1*) into=$T/test-classes ;; *) into=$T/classes ;; esac
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    # (an aar whose classes are all in libs/ may carry an empty classes.jar: 22 bytes, no entry)
    [ -f "$jar" ] && [ "$(stat -c %s "$jar")" -gt 22 ] && unzip -qo "$jar" -x 'META-INF/*' -d "$into"
  done
  if [ "$into" = $T/classes ]; then
    [ -d "$dir/res" ] && RES_DIRS+=(-S "$dir/res")
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
    [ -n "$pkg" ] && PACKAGES+=("$pkg")
  fi
done

# 3. resources: R for the aars' packages and for each R package of the built code
APP_PACKAGE=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' src/main/AndroidManifest.xml | head -1)
# (R imported by name, or used unqualified in its own package)
PACKAGES+=($(grep -rhoE "^import [a-zA-Z0-9_.]+\.R(\.[a-z]+)?;?[[:space:]]*$" $T/selected/java | sed -E 's/import //; s/\.R(\.[a-z]+)?;?[[:space:]]*$//' || true))
PACKAGES+=($(grep -rlE "(^|[^.a-zA-Z0-9_])R\.[a-z]+\." $T/selected/java | xargs -r grep -LE "^import [a-zA-Z0-9_.]+\.R(\.[a-z]+)?;?[[:space:]]*$" \
  | xargs -r sed -n 's/^package \([a-zA-Z0-9_.]*\).*/\1/p' || true))
EXTRA=$(printf '%s\n' "${PACKAGES[@]}" | grep -vx "$APP_PACKAGE" | sort -u | paste -sd:)
rm -rf $T/generated-sources/r $T/generated-res && mkdir -p $T/generated-sources/r
# ids that the code writes as numbers keep their values
python3 build/resources.py public src/main/java src/main/res "${RES_DIRS[@]/#-S/}" $T/generated-res/values/public.xml
ASSETS=(); [ -d src/main/assets ] && ASSETS=(-A src/main/assets)
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml -S src/main/res -S $T/generated-res "${RES_DIRS[@]}" "${ASSETS[@]}" \
  -I "$FRAMEWORK" --extra-packages "$EXTRA" \
  -J $T/generated-sources/r -F $T/app.ap_
# R under the other names that the code reads it by
python3 build/resources.py aliases $T/selected/java $T/generated-sources/r/${APP_PACKAGE//.//}/R.java $T/generated-sources/r

# 4. Robolectric reads the app's resources from the apk
mkdir -p $T/test-classes/com/android/tools
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_resource_apk=$PWD/$T/app.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=$APP_PACKAGE
PROPS
