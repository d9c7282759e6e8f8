#!/usr/bin/env bash
# Starts TorbeRel as the README describes: builds the classes and the app folder (target/app: images, data, the
# ping engine and opener stand-ins, the hosts file), starts the stand-ins for the outside servers on loopback
# (whois on port 43, the vendor's web servers on port 80: binding those ports needs root; without them the
# program still starts and reports the failed lookups in console.log), then runs torberel.Boot on the display
# present or, when there is none, under xvfb-run. Arguments are passed to Boot (e.g. a host to trace).
set -eu
cd "$(dirname "$0")"
mvn -q -B compile
app=$PWD/target/app
HOSTS="-Djdk.net.hosts.file=$app/hosts"
pids=()
trap 'kill "${pids[@]}" 2>/dev/null || true' EXIT
java "$HOSTS" -cp target/classes torberel.stubs.WhoisServer stubs/whois/records.txt & pids+=($!)
java "$HOSTS" -cp target/classes torberel.stubs.VendorServer stubs/vendor "$app/exe/vrping1.default" & pids+=($!)
boot=(java -Djexepack.exe="$app/torberel" -Djexepack.resdir="$app" "$HOSTS" -cp target/classes torberel.Boot "$@")
if [ -n "${DISPLAY:-}" ]; then
	"${boot[@]}"
else
	xvfb-run -a "${boot[@]}"
fi
