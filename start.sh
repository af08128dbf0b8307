#!/usr/bin/env bash
# Starts the replacement servers and runs the app under Robolectric: Welcome, Guide, main screen on a fresh
# install, then Welcome, main screen on the next start. Prints each screen; saves target/last-screen.png.
set -euo pipefail
cd "$(dirname "$0")"
bash stubs/start-servers.sh
mvn -q -B test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false -DtrimStackTrace=false
