#!/usr/bin/env bash
# Builds the MIDlet if needed, starts the portal server stand-in on 127.0.0.1 and opens the
# MIDlet in MicroEmulator's window, with the JAD's snsurl pointing the portal at the stand-in.
set -e
cd "$(dirname "$0")"
if [ ! -f target/TOB3.jad ] || [ -n "$(find pom.xml src/main stubs -newer target/TOB3.jar)" ]; then
  mvn -q -B package -DskipTests
fi
port=${PORTAL_PORT:-18081}
cp="target/classes:$(cat target/classpath.txt)"
java -cp "$cp" portal.PortalServer "$port" &
trap 'kill $! 2>/dev/null' EXIT
{ cat target/TOB3.jad; echo; echo "snsurl: http://127.0.0.1:$port/portal/sns"; } > target/TOB3-local.jad
java -cp "$cp" org.microemu.app.Main target/TOB3-local.jad
