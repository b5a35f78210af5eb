#!/usr/bin/env bash
# Runs a command with the stand-in Parse back end up: a private PostgreSQL on 127.0.0.1:54329
# (fresh data dir in a temp dir) and parse-server (index.js) on http://127.0.0.1:1337/parse.
# Usage (from the repo root): bash stubs/parse/with-server.sh <command...>
# Both are stopped on exit; the script exits with the command's exit code.
set -euo pipefail
HERE="$(cd "$(dirname "${BASH_SOURCE[0]}")" && pwd)"
PG_BIN="${PG_BIN:-$(ls -d /usr/lib/postgresql/*/bin | sort -V | tail -1)}"
PG_PORT=54329
[ $# -gt 0 ] || { echo "usage: bash stubs/parse/with-server.sh <command...>" >&2; exit 2; }

if [ ! -d "$HERE/node_modules" ]; then
  (cd "$HERE" && npm ci --no-audit --no-fund) >&2
fi

health() { curl -fsS --max-time 2 http://127.0.0.1:1337/parse/health 2>/dev/null | grep -q '"ok"'; }
if health; then echo "with-server.sh: something already answers on 127.0.0.1:1337" >&2; exit 1; fi

TMP="$(mktemp -d /tmp/sngcoins-parse.XXXXXX)"
chmod 755 "$TMP"
NODE_PID=""
as_pg() { if [ "$(id -u)" = 0 ]; then runuser -u postgres -- "$@"; else "$@"; fi; }
cleanup() {
  rc=$?
  [ -n "$NODE_PID" ] && kill "$NODE_PID" 2>/dev/null && wait "$NODE_PID" 2>/dev/null || true
  [ -f "$TMP/data/postmaster.pid" ] && as_pg "$PG_BIN/pg_ctl" -D "$TMP/data" -m fast -w stop >/dev/null || true
  rm -rf "$TMP"
  exit $rc
}
trap cleanup EXIT
trap 'exit 130' INT TERM

# Private PostgreSQL: trust auth, TCP only on 127.0.0.1, socket in the temp dir.
[ "$(id -u)" = 0 ] && chown postgres "$TMP"
as_pg "$PG_BIN/initdb" -D "$TMP/data" -U postgres --auth=trust -E UTF8 >"$TMP/initdb.log" 2>&1 \
  || { cat "$TMP/initdb.log" >&2; exit 1; }
as_pg "$PG_BIN/pg_ctl" -D "$TMP/data" -l "$TMP/postgres.log" -w -t 30 \
  -o "-c listen_addresses=127.0.0.1 -p $PG_PORT -k $TMP" start >/dev/null \
  || { cat "$TMP/postgres.log" >&2; exit 1; }
"$PG_BIN/createdb" -h 127.0.0.1 -p $PG_PORT -U postgres sngcoins

# parse-server, with a fresh master key.
export PARSE_MASTER_KEY="$(od -An -tx1 -N16 /dev/urandom | tr -d ' \n')"
export PARSE_DATABASE_URI="postgres://postgres@127.0.0.1:$PG_PORT/sngcoins"
(cd "$TMP" && exec node "$HERE/index.js") >"$TMP/parse.log" 2>&1 &
NODE_PID=$!
for _ in $(seq 1 60); do
  health && break
  kill -0 "$NODE_PID" 2>/dev/null || break
  sleep 0.5
done
if ! health; then
  echo "with-server.sh: parse-server did not come up; its log:" >&2
  cat "$TMP/parse.log" >&2
  exit 1
fi

set +e
"$@"
exit $?
