#!/usr/bin/env bash
# Unpacks the AARs Maven resolved and links the app's resources with Debian's aapt:
#   $1 framework-res.apk, $2 the main AARs (class path order), $3 all AARs (main + test-only).
# Classes of main AARs go to target/classes, of test-only AARs to target/test-classes; R classes to
# target/generated-sources/r and the resource APK (with the assets) to target/resources.ap_.
set -euo pipefail
cd "$(dirname "$0")/.."
framework=$1; main_aars=$2; all_aars=$3
out=target/aar
rm -rf "$out" target/generated-sources/r
mkdir -p "$out" target/classes target/test-classes target/generated-sources/r
res_args=(-S src/main/res); packages=com.vellara.scan
IFS=: read -ra all <<< "$all_aars"
for aar in "${all[@]}"; do
  dir=$out/$(basename "$aar" .aar)
  unzip -q -o "$aar" -d "$dir"
  classes=target/test-classes
  case ":$main_aars:" in *":$aar:"*)
    classes=target/classes
    [ -d "$dir/res" ] && res_args+=(-S "$dir/res")
    packages+=:$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -n 1 | cut -d'"' -f2);;
  esac
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -q -o "$jar" -d "$classes" -x 'META-INF/*'
  done
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I "$framework" \
  "${res_args[@]}" -A src/main/assets -J target/generated-sources/r \
  --extra-packages "$packages" -F target/resources.ap_
