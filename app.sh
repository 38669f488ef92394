#!/usr/bin/env bash
# ./app.sh test: builds the app and runs its tests. ./app.sh start: starts the app in Robolectric.
# Installs Debian's aapt and framework resources first where they are missing.
set -euo pipefail
cd "$(dirname "$0")"
if ! command -v aapt >/dev/null || ! command -v unzip >/dev/null \
        || [ ! -f /usr/share/android-framework-res/framework-res.apk ]; then
    apt-get update
    apt-get install -y aapt android-framework-res unzip
fi
case "${1:-}" in
    test) mvn -B test ;;
    start) mvn -B -q test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false ;;
    *) echo "usage: ./app.sh test|start" >&2; exit 2 ;;
esac
