#!/usr/bin/env bash
# Not a stand-in: starts the real Apache Kafka broker (org.apache.kafka:kafka_2.13 from Maven Central)
# in KRaft mode on localhost:9092, with a fresh log dir. Stop it with Ctrl-C.
set -e
cd "$(dirname "$0")"
work=$(mktemp -d)
mvn -q -B dependency:build-classpath -Dmdep.outputFile="$work/classpath"
cp server.properties "$work/server.properties"
echo "log.dirs=$work/data" >> "$work/server.properties"
cp="$(cat "$work/classpath")"
java -cp "$cp" kafka.tools.StorageTool format -t "$(java -cp "$cp" kafka.tools.StorageTool random-uuid)" -c "$work/server.properties"
exec java -cp "$cp" kafka.Kafka "$work/server.properties"
