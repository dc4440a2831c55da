#!/usr/bin/env bash
# Starts the webapp in Jetty 9.4 on http://127.0.0.1:8080/elnolia/ with its own MariaDB and stand-ins.
set -euo pipefail
ROOT="$(cd "$(dirname "$0")/.." && pwd)"
cd "$ROOT"
bash db/start.sh
export PATH="$ROOT/stubs/bin:$PATH"
mvn -B -q install -DskipTests
exec mvn -B -f webapp/pom.xml jetty:run "$@"
