#!/usr/bin/env bash
# Builds the app's resources with Debian's aapt; Maven runs it in generate-sources, after copy-dependencies has
# left the AARs in target/aar (main) and target/aar-test (test only). It puts the AARs' classes on the class
# paths, links all res/ into target/resources.ap_ for Robolectric, writes the libraries' R classes, and fails
# when an id in the checked-in R files drifts from the built one.
set -euo pipefail; shopt -s nullglob
t=target; gen=$t/generated-sources/r; x=$t/aar/x
rm -rf "$x" "$gen"; mkdir -p "$x" "$t/classes" "$t/test-classes/com/android/tools" "$gen" "$t/aapt"
res=(-S src/main/res); pkgs=()
for f in "$t"/aar/*.aar; do
  d=$x/$(basename "$f" .aar); unzip -qo "$f" -d "$d"
  if [ -f "$d/classes.jar" ]; then unzip -qo "$d/classes.jar" -d "$t/classes"; fi
  if [ -d "$d/res" ]; then res+=(-S "$d/res"); fi
  if [ -s "$d/R.txt" ]; then pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml")"); fi
done
for f in "$t"/aar-test/*.aar; do
  [ -f "$t/aar/$(basename "$f")" ] && continue
  d=$x/test-$(basename "$f" .aar); unzip -qo "$f" -d "$d"
  if [ -f "$d/classes.jar" ]; then unzip -qo "$d/classes.jar" -d "$t/test-classes"; fi
done
# aapt1 reads neither <id name=".."/> nor android:lStar (API 31).
sed -i 's#<id name="\([^"]*\)"/>#<item type="id" name="\1"/>#g' "$x"/lifecycle-runtime-*/res/values/values.xml
grep -rl 'android:lStar' "$x" --include='*.xml' | xargs -r sed -i '/<attr name="android:lStar"\/>/d'
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J "$gen" --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
  --output-text-symbols "$t/aapt" -F "$t/resources.ap_"
# The checked-in R classes are the ones compiled; each of their ids must be the one just built.
rm "$gen/com/evladex/cat/R.java" "$gen/androidx/recyclerview/R.java"
for r in src/main/java/com/evladex/cat/R.java src/main/java/androidx/recyclerview/R.java; do
  type=
  while read -r line; do
    if [[ $line =~ class\ ([a-z]+) ]]; then type=${BASH_REMATCH[1]}; continue; fi
    [[ $type != styleable && $line =~ int\ ([A-Za-z0-9_]+)\ =\ (0x[0-9A-Fa-f]+|[0-9]+)\; ]] || continue
    name=${BASH_REMATCH[1]}; id=${BASH_REMATCH[2]}
    built=$(awk -v t="$type" -v n="$name" '$1 == "int" && $2 == t && $3 == n {print $4}' "$t/aapt/R.txt")
    if [ -z "$built" ] || [ $((built)) -ne $((id)) ]; then echo "$r: $type.$name is $id, built ${built:-none}" >&2; exit 1; fi
  done < "$r"
done
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=com.evladex.cat\n' \
  "$PWD/src/main/AndroidManifest.xml" "$PWD/$t/resources.ap_" > "$t/test-classes/com/android/tools/test_config.properties"
# The JVM settings that point the stand-ins' names at this machine, for the start (surefire has its own copy).
printf '%s\n' "$1" > "$t/jvm.args"
