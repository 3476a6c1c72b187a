#!/usr/bin/env bash
# Packages the manifest, src/main/res and src/main/assets with Debian's aapt into TARGET/resources.apk, the resource
# APK that Robolectric loads. Every resource is pinned to the id that src/main/java/com/lge/band/R.java gives it: a
# first pass lists what res/ defines, then values/public.xml and values/ids.xml are written from R.java for those names.
# Usage: build-res.sh TARGET
set -euo pipefail
top=$(cd "$(dirname "$0")" && pwd)
out=$1
fw=/usr/share/android-framework-res/framework-res.apk
res=$out/res
rm -rf "$res" && mkdir -p "$res/values" "$out/assets"
cp -r "$top/src/main/res/." "$res/" 2>/dev/null || true
cp -r "$top/src/main/assets/." "$out/assets/" 2>/dev/null || true
pack() {
    aapt package -f -M "$top/src/main/AndroidManifest.xml" -S "$res" -A "$out/assets" -I "$fw" -F "$1" "${@:2}"
}
pack "$out/names.apk"
aapt dump resources "$out/names.apk" > "$out/names.txt"
python3 - "$top/src/main/java/com/lge/band/R.java" "$out/names.txt" "$res/values" <<'PY'
import re, sys
rjava, names, values = sys.argv[1:]
ids, kind = {}, None
for line in open(rjava):
    m = re.match(r'\s*public static final class (\w+)', line)
    if m:
        kind = m.group(1)
        continue
    m = re.match(r'\s*public static final int (\w+) = (\d+);', line)
    if m and kind != 'styleable':
        ids[(kind, m.group(1))] = int(m.group(2))
found = sorted(set(re.findall(r'spec resource 0x7f\w+ [\w.]+:(\w+)/(\w+):', open(names).read())))
missing = [f'{k}/{n}' for k, n in found if (k, n) not in ids]
if missing:
    sys.exit('res/ defines resources that R.java lacks: ' + ', '.join(missing))
with open(values + '/ids.xml', 'w') as f:
    f.write('<?xml version="1.0" encoding="utf-8"?>\n<resources>\n')
    f.writelines(f'    <item type="id" name="{n}"/>\n' for k, n in found if k == 'id')
    f.write('</resources>\n')
with open(values + '/public.xml', 'w') as f:
    f.write('<?xml version="1.0" encoding="utf-8"?>\n<resources>\n')
    f.writelines(f'    <public type="{k}" name="{n}" id="0x{ids[(k, n)]:08x}"/>\n' for k, n in found)
    f.write('</resources>\n')
PY
pack "$out/resources.apk"
