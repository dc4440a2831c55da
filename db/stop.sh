#!/usr/bin/env bash
# Stops the project's own MariaDB instance started by db/start.sh.
ROOT="$(cd "$(dirname "$0")/.." && pwd)"
mariadb-admin --protocol=socket -S "$ROOT/.db/mysqld.sock" -uroot shutdown 2>/dev/null || true
