#!/usr/bin/env bash
# Starts TorbeRel as the README describes: builds the classes and the app folder (target/app: images, data, the
# launcher, the ping engine and opener stand-ins, the hosts file), starts the stand-ins for the outside servers on
# loopback (whois on port 43, the vendor's web servers on port 80: binding those ports needs root; without them the
# program still starts and reports the failed lookups in console.log; they stay up for a relaunch of the program,
# and a later start finds them already there), then runs the launcher target/app/torberel (torberel.Boot) on the
# display present or, when there is none, under xvfb-run. Arguments are passed to Boot (e.g. a host to trace).
set -eu
cd "$(dirname "$0")"
mvn -q -B compile
app=$PWD/target/app
java -Djdk.net.hosts.file="$app/hosts" -cp target/classes torberel.stubs.WhoisServer stubs/whois/records.txt &
java -Djdk.net.hosts.file="$app/hosts" -cp target/classes torberel.stubs.VendorServer stubs/vendor "$app/exe/vrping1.default" &
if [ -n "${DISPLAY:-}" ]; then
	"$app/torberel" "$@"
else
	xvfb-run -a "$app/torberel" "$@"
fi
