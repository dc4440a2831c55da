#!/usr/bin/env bash
# The README's test command: starts the project's own MariaDB (fresh schema and seed), builds, runs the tests.
set -euo pipefail
ROOT="$(cd "$(dirname "$0")/.." && pwd)"
cd "$ROOT"
bash db/start.sh --reload
mvn -B --no-transfer-progress install
