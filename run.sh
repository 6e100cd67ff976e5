#!/usr/bin/env bash
# Starts the mod in the host stand-in: builds, then runs standin.Launcher (the game dir is run/). Standard input is
# the stand-in server's console (join, recv, key, command, chat, shot, wait, quit; `help` lists them).
# Arguments go to the game (e.g. --username NAME); JAVA_OPTS to the JVM (e.g. -Dfabric.development=true
# -Dmenukit.driver=run/driver).
set -euo pipefail
# Maven's output goes to standard error, so standard output is only the game's.
cd "$(dirname "$0")"
for j in /usr/lib/jvm/temurin-*-jdk-*; do [ -x "$j/bin/javac" ] && export JAVA_HOME="$j"; done
export PATH="$JAVA_HOME/bin:$PATH"
mvn -B -q install -DskipTests >&2
classpath=001_apexintegration/target/runtime-classpath.txt
if [ ! -s "$classpath" ] || [ 001_apexintegration/pom.xml -nt "$classpath" ] || [ pom.xml -nt "$classpath" ]; then
    mvn -B -q -pl 001_apexintegration dependency:build-classpath \
        -Dmdep.outputFile=target/runtime-classpath.txt -Dmdep.includeScope=runtime >&2
fi
mkdir -p run
exec java --enable-native-access=ALL-UNNAMED ${JAVA_OPTS:-} -cp "001_apexintegration/target/classes:$(cat "$classpath")" standin.Launcher "$@"
