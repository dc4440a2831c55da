#!/usr/bin/env bash
# Starts the project's own MariaDB instance (never the machine's default server) on 127.0.0.1:3317,
# with lower_case_table_names=1, data in .db/ at the project root, and loads db/schema.sql and db/seed.sql.
# Usage: db/start.sh [--reload]   (--reload drops and reloads schema and seed on a running instance)
set -euo pipefail
ROOT="$(cd "$(dirname "$0")/.." && pwd)"
DATA="$ROOT/.db/data"
SOCK="$ROOT/.db/mysqld.sock"
PORT=3317
export PATH="$PATH:/usr/sbin:/sbin"
CLIENT=(mariadb --protocol=socket -S "$SOCK" -uroot)

if ! command -v mariadbd >/dev/null 2>&1; then
  if [ "$(id -u)" = 0 ]; then
    apt-get update -qq && DEBIAN_FRONTEND=noninteractive apt-get install -y -qq mariadb-server mariadb-client >/dev/null
  else
    echo "mariadbd is missing: install Debian's mariadb-server" >&2; exit 1
  fi
fi

fresh=0
if [ ! -d "$DATA/mysql" ]; then
  mkdir -p "$DATA"
  mariadb-install-db --no-defaults --datadir="$DATA" --user="$(id -un)" --auth-root-authentication-method=socket >/dev/null
  fresh=1
fi

if ! "${CLIENT[@]}" -e 'select 1' >/dev/null 2>&1; then
  mariadbd --no-defaults --datadir="$DATA" --socket="$SOCK" --port=$PORT --bind-address=127.0.0.1 \
    --user="$(id -un)" --lower_case_table_names=1 --character-set-server=utf8mb4 \
    --collation-server=utf8mb4_general_ci --pid-file="$ROOT/.db/mysqld.pid" \
    --log-error="$ROOT/.db/mysqld.err" --skip-log-bin >/dev/null 2>&1 &
  for _ in $(seq 1 60); do
    "${CLIENT[@]}" -e 'select 1' >/dev/null 2>&1 && break
    sleep 1
  done
  "${CLIENT[@]}" -e 'select 1' >/dev/null || { cat "$ROOT/.db/mysqld.err" >&2; exit 1; }
fi

if [ "$fresh" = 1 ] || [ "${1:-}" = "--reload" ]; then
  "${CLIENT[@]}" --default-character-set=utf8mb4 < "$ROOT/db/schema.sql"
  "${CLIENT[@]}" --default-character-set=utf8mb4 elnolia < "$ROOT/db/seed.sql"
fi
echo "MariaDB ready on 127.0.0.1:$PORT (socket $SOCK)"
