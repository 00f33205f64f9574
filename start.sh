#!/usr/bin/env bash
# Builds the MIDlet if needed and opens it in MicroEmulator's window.
set -e
cd "$(dirname "$0")"
if [ ! -f target/TOB3.jad ] || [ -n "$(find pom.xml src/main stubs -newer target/TOB3.jar)" ]; then
  mvn -q -B package -DskipTests
fi
exec java -cp "$(cat target/classpath.txt)" org.microemu.app.Main target/TOB3.jad
