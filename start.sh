#!/usr/bin/env bash
# The start: builds the app, runs the backend replacement (stubs/server) and the app's launcher
# activity under Robolectric (StartApp), and says which screen is up.
set -euo pipefail
cd "$(dirname "$0")"
graphics="-Drobolectric.graphicsMode=LEGACY"
case "$(uname -m)" in x86_64|amd64) graphics="-Drobolectric.graphicsMode=NATIVE" ;; esac
exec mvn -B -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false "$graphics"
