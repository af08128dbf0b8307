#!/usr/bin/env bash
# Builds, starts the replacement servers the tests need, and runs the tests.
set -euo pipefail
cd "$(dirname "$0")"
bash stubs/start-servers.sh
mvn -B test
