#!/usr/bin/env bash
# Starts the replacement servers the app talks to (stand-ins for its real backend), from the repo root. Idempotent.
# "stubs/start-servers.sh restart" stops the backend started earlier (by its pid file) and starts it again.
# - HTTP backend (stubs/server): 127.0.0.1:80 and :443; log target/stubs/server.log, pid target/stubs/server.pid.
# - The app's JVM: -Djdk.net.hosts.file=stubs/hosts -Djavax.net.ssl.trustStore=target/stubs/truststore.jks
#   -Djavax.net.ssl.trustStorePassword=changeit
set -euo pipefail
cd "$(dirname "$0")/.."
T=target/stubs
mkdir -p "$T/classes" "$T/lib"

# Certificate for every host in stubs/hosts, and a truststore holding it.
if [ ! -f "$T/keystore.jks" ] || [ stubs/hosts -nt "$T/keystore.jks" ]; then
  rm -f "$T/keystore.jks"
  SAN=$(grep -v '^#' stubs/hosts | awk 'NF>=2 {print "dns:" $2}' | sort -u | paste -sd, -)
  keytool -genkeypair -keystore "$T/keystore.jks" -storepass changeit -keypass changeit -alias backend \
    -keyalg RSA -keysize 2048 -validity 3650 -dname "CN=api.example" -ext "SAN=$SAN,ip:127.0.0.1" -noprompt
  rm -f "$T/truststore.jks"
fi
if [ ! -f "$T/truststore.jks" ]; then
  keytool -exportcert -rfc -keystore "$T/keystore.jks" -storepass changeit -alias backend -file "$T/backend.cer"
  keytool -importcert -keystore "$T/truststore.jks" -storepass changeit -alias backend -file "$T/backend.cer" -noprompt
fi

# Compile the backend against org.json.
JSON_JAR="$T/lib/json-20240303.jar"
if [ ! -f "$JSON_JAR" ]; then
  M2="$HOME/.m2/repository/org/json/json/20240303/json-20240303.jar"
  if [ -f "$M2" ]; then cp "$M2" "$JSON_JAR"
  else mvn -q dependency:copy -Dartifact=org.json:json:20240303 -DoutputDirectory="$T/lib"; fi
fi
javac -encoding UTF-8 -d "$T/classes" -cp "$JSON_JAR" stubs/server/backend/*.java

port_open() { (exec 3<>"/dev/tcp/127.0.0.1/$1") 2>/dev/null; }

# ---- XMPP server (www.chat-host.example:5222, service "teacher"): ejabberd, started before the backend, which
# registers the seeded users' XMPP accounts when it starts (register.sh creates an account or sets its password).
bash stubs/start-xmpp.sh
export STUBS_XMPP_REGISTER="${STUBS_XMPP_REGISTER:-sh stubs/xmpp/register.sh %u %p}"
# ---- end of XMPP server start ----

if [ "${1:-}" = restart ] && [ -f "$T/server.pid" ]; then
  kill "$(cat "$T/server.pid")" 2>/dev/null || true
  for _ in $(seq 1 50); do port_open 80 || break; sleep 0.1; done
  rm -f "$T/server.pid"
fi

# HTTP backend. Its system properties: stubs.xmpp.register (e.g. "ejabberdctl register %u teacher %p"), stubs.xmpp.password,
# stubs.sms.outbox (default target/stubs/sms-outbox.txt), stubs.http.port / stubs.https.port (80 / 443; 0 = no https).
if ! port_open 80; then
  rm -f "$T/server.pid"
  # setsid: the server outlives the shell or job that ran this script; it writes its own pid file.
  setsid nohup java -Dfile.encoding=UTF-8 -Dstubs.data=stubs/server/data -Dstubs.keystore="$T/keystore.jks" \
    -Dstubs.pidfile="$T/server.pid" ${STUBS_XMPP_REGISTER:+"-Dstubs.xmpp.register=$STUBS_XMPP_REGISTER"} \
    ${STUBS_XMPP_PASSWORD:+"-Dstubs.xmpp.password=$STUBS_XMPP_PASSWORD"} \
    -cp "$T/classes:$JSON_JAR" backend.Server > "$T/server.log" 2>&1 < /dev/null &
  for _ in $(seq 1 150); do port_open 80 && port_open 443 && break; sleep 0.2; done
  port_open 80 && port_open 443 || { echo "backend did not start, see $T/server.log" >&2; exit 1; }
fi
echo "backend on 127.0.0.1:80/443 (log $T/server.log)"
