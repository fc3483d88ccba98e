#!/usr/bin/env bash
# Starts the app under Robolectric, its host here, against stubs/content served on this machine.
set -e
cd "$(dirname "$0")"
python3 -m http.server 8765 --bind 127.0.0.1 --directory stubs/content > /dev/null 2>&1 &
trap 'kill $!' EXIT
mvn -B test -Dtest=AppStart -Dapi.url=http://127.0.0.1:8765 | grep -E "^Showing|ERROR|FAIL"
