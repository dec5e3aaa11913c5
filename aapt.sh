#!/bin/sh
# Unpacks the AARs into target/classes, makes R and target/res.ap_ with aapt and compiles R.
set -e
cd target
mkdir -p aar-x classes generated-sources/r
res=""; packages=""
for aar in dependency/*.aar; do
	dir=aar-x/$(basename "$aar" .aar)
	unzip -qo "$aar" -d "$dir"
	if [ -f "$dir/classes.jar" ]; then unzip -qo "$dir/classes.jar" -d classes; fi
	if [ -d "$dir/res" ]; then res="$res -S $dir/res"; fi
	if [ -s "$dir/R.txt" ]; then packages="$packages $(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml")"; fi
done
aapt package -f -m --auto-add-overlay --extra-packages "$(echo $packages | tr ' ' '\n' | sort -u | paste -sd:)" \
	-M ../src/main/AndroidManifest.xml -S ../src/main/res $res \
	-I /usr/share/android-framework-res/framework-res.apk -J generated-sources/r -F res.ap_
javac -d classes $(find generated-sources/r -name '*.java')
