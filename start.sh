#!/usr/bin/env bash
# Starts the app as its user runs it: stubs/server, then App and the manifest's launcher activity
# under Robolectric. It prints each screen and reads commands (type, tap, pick, back, ...) from
# standard input; the server stops with it.
set -e
cd "$(dirname "$0")"
[ -d stubs/server/node_modules ] || npm ci --prefix stubs/server
mvn -q -B test-compile dependency:build-classpath -Dmdep.outputFile=target/classpath.txt
exec java -Djdk.net.hosts.file=stubs/hosts -Drobolectric.usePreinstrumentedJars=false \
  -Djavax.net.ssl.trustStore=stubs/server/truststore.p12 -Djavax.net.ssl.trustStorePassword=changeit -Djavax.net.ssl.trustStoreType=PKCS12 \
  -cp "target/test-classes:target/classes:$(cat target/classpath.txt)" com.brirotra.connect.app.AppStart
