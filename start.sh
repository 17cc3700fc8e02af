#!/usr/bin/env bash
# Starts the app: builds it, then runs the phone stand-in (stubs/host/phone/Phone.java) under
# Robolectric, with the stub feed server serving stubs/feed, or the data folder given as $1.
set -e
cd "$(dirname "$0")"
data=$(realpath "${1:-stubs/feed}")
mvn -q -B -DskipTests test-compile dependency:build-classpath -Dmdep.includeScope=test -Dmdep.outputFile=target/classpath.txt < /dev/null
exec java --add-opens=java.base/java.io=ALL-UNNAMED -Dfeed.data="$data" -Drobolectric.usePreinstrumentedJars=false \
  -cp "target/test-classes:target/classes:target/monitor/classes.jar:$(cat target/classpath.txt)" \
  org.junit.runner.JUnitCore phone.Phone
