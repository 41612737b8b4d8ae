#!/usr/bin/env bash
# Unpacks the AAR dependencies (classes into target/classes, res kept per AAR), compiles src/main/res
# with the libraries' resources by Debian's aapt into one id space, and writes the R classes:
# the app's (from aapt) and one per library package with the fields its R.txt names.
set -euo pipefail
base=$1; target=$2; framework=$3
aar=$target/aar; classes=$target/classes; gen=$target/generated-sources/r
mkdir -p "$classes" "$gen" "$target/aapt" "$target/aar-ids/res/values"

resdirs=()
for f in "$aar"/*.aar; do
  d=${f%.aar}
  if [ ! -d "$d" ] || [ "$f" -nt "$d" ]; then
    rm -rf "$d"; mkdir -p "$d"; unzip -qo "$f" -d "$d"
    [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d "$classes" -x 'META-INF/*' 2>/dev/null || true
    for j in "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d "$classes" -x 'META-INF/*' 2>/dev/null || true; done
    if [ -d "$d/res" ]; then
      # aapt v1 against the API-29 framework: no format on android: attrs, <id> as <item type="id">
      find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
        -e 's#<attr (format="[^"]*" )?name="(android:[^"]*)" format="[^"]*"#<attr name="\2"#g' \
        -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' \
        -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' {} +
    fi
  fi
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then resdirs+=(-S "$d/res"); fi
done

# every id that an AAR's R.txt names, so that forward @id references resolve
{
  echo '<?xml version="1.0" encoding="utf-8"?><resources>'
  cat "$aar"/*/R.txt 2>/dev/null | awk '$1=="int" && $2=="id" {print "<item type=\"id\" name=\"" $3 "\"/>"}' | sort -u
  echo '</resources>'
} > "$target/aar-ids/res/values/ids.xml"

assets=()
[ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")
rm -rf "$gen"; mkdir -p "$gen"
aapt package -f -m --auto-add-overlay \
  -M "$base/src/main/AndroidManifest.xml" -I "$framework" \
  -S "$base/src/main/res" "${resdirs[@]}" -S "$target/aar-ids/res" "${assets[@]}" \
  -J "$gen" --output-text-symbols "$target/aapt" -F "$target/resources.ap_"

# library R classes: the fields of each AAR's R.txt with the values aapt gave
for d in "$aar"/*/; do
  [ -s "$d/R.txt" ] || continue
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  [ -n "$pkg" ] && [ "$pkg" != "com.veltenia.salatbn" ] || continue
  out=$gen/${pkg//.//}/R.java
  mkdir -p "$(dirname "$out")"
  awk -v pkg="$pkg" '
    FNR==NR { key=$1" "$2" "$3; $1=$2=$3=""; sub(/^ +/, ""); val[key]=$0; next }
    { key=$1" "$2" "$3; if (!(key in val)) next; types[$2]=1; line[$2]=line[$2] "    public static " $1 " " $3 " = " val[key] ";\n" }
    END {
      print "package " pkg ";\npublic final class R {"
      for (t in types) printf "  public static final class %s {\n%s  }\n", t, line[t]
      print "}"
    }' "$target/aapt/R.txt" "$d/R.txt" | sed -E 's/ = \{ ?([^}]*) ?\};/ = { \1 };/' > "$out"
done
