#!/bin/sh
# The program's start: builds, then hosts the app in Robolectric and reads the game's messages
# and the person's touches from standard input (see README).
set -e
cd "$(dirname "$0")"
mvn -q -B -DskipTests test-compile dependency:build-classpath -Dmdep.outputFile=target/classpath.txt >&2
exec java -Drobolectric.usePreinstrumentedJars=false -Djdk.net.hosts.file=hosts \
  -cp "target/test-classes:target/classes:$(cat target/classpath.txt)" com.eldedex.host.Start
