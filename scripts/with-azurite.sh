#!/usr/bin/env bash
# Runs the command given as arguments with Azurite (the local Azure Storage emulator) serving
# blobs on 127.0.0.1:10000, then stops Azurite and exits with the command's exit code.
# Azurite is installed with npm into .azurite/ (git-ignored) on first use.
# Example: scripts/with-azurite.sh mvn -B verify
set -euo pipefail
cd "$(dirname "$0")/.."
version=3.37.0
dir=.azurite
bin="$dir/node_modules/.bin/azurite-blob"
if [ ! -x "$bin" ] || ! grep -q "\"version\": \"$version\"" "$dir/node_modules/azurite/package.json" 2>/dev/null; then
	mkdir -p "$dir"
	npm install --prefix "$dir" --no-audit --no-fund --loglevel=error "azurite@$version"
fi
"$bin" --blobHost 127.0.0.1 --blobPort 10000 --inMemoryPersistence --disableTelemetry --silent \
	> "$dir/azurite.log" 2>&1 &
pid=$!
trap 'kill "$pid" 2>/dev/null || true; wait "$pid" 2>/dev/null || true' EXIT
probe="require('http').get('http://127.0.0.1:10000/devstoreaccount1?comp=list',r=>process.exit(0)).on('error',()=>process.exit(1))"
for _ in $(seq 1 60); do
	kill -0 "$pid" 2>/dev/null || { echo "azurite exited early:" >&2; cat "$dir/azurite.log" >&2; exit 1; }
	node -e "$probe" && break
	sleep 0.5
done
node -e "$probe" || { echo "azurite does not answer on 127.0.0.1:10000" >&2; exit 1; }
"$@"
