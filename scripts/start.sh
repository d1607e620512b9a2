#!/usr/bin/env bash
# Starts the app on Robolectric (the stand-in device) and prints what the screen shows.
#   bash scripts/start.sh [screen]   screen: a drawer item, e.g. "server_list", "settings", "history"
# On x86_64 it also writes target/start/<screen>.png (Robolectric's native graphics exist there only).
set -euo pipefail
cd "$(dirname "$0")/.."
props="-Dstart.screen=${1:-}"
case "$(uname -m)" in x86_64|amd64) props="$props -Drobolectric.graphicsMode=NATIVE" ;; esac
mvn -B -q -Dstyle.color=never test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false -Dstart.argLine="$props" \
  -Dsurefire.useFile=false -DtrimStackTrace=true 2>&1 | sed 's/\x1b\[[0-9;]*m//g' | grep -v -e '^\[' -e '^$' || true
