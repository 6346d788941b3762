#!/bin/bash
# Starts or stops the stand-in servers the app talks to:
#   - the stand-in web server (stubs/server, JDK only) on 127.0.0.1:443 (https) and :80 (http),
#     serving every path of every host the app names;
#   - Prosody (Debian package "prosody") with stubs/prosody/prosody.cfg.lua on 127.0.0.1:5222.
# Usage: scripts/servers.sh start|stop
#
# Once, under target/stand-in, it makes a self-signed certificate for every host the app names
# (cert.pem/key.pem for Prosody, server.p12 for the web server), a trust store holding it
# (truststore.p12, password "changeit"), remade only when that list of hosts changes; and at each
# start a hosts file mapping every such host to 127.0.0.1.
# The JVMs of the tests and of the app take them through the flags in target/stand-in/jvm.flags:
#   -Djdk.net.hosts.file=target/stand-in/hosts
#   -Djavax.net.ssl.trustStore=target/stand-in/truststore.p12 -Djavax.net.ssl.trustStorePassword=changeit
# Needs: a JDK (javac, java, keytool), openssl, prosody; ports 80/443 need root.
set -eu

ROOT=$(cd "$(dirname "$0")/.." && pwd)
OUT="$ROOT/target/stand-in"
JAVA_BIN=${JAVA_HOME:+$JAVA_HOME/bin/}
HTTPS_PORT=${STANDIN_HTTPS_PORT:-443}
HTTP_PORT=${STANDIN_HTTP_PORT:-80}
# The password the app logs in to the chat server with (Chat/MyService); every account the
# stand-in registers for a new user gets it.
XMPP_PASSWORD=password
XMPP_DOMAIN=listing-site.example

hosts() {
    # Every host in a URL of the app, every bare *.example name (the XMPP host and domains).
    { grep -rhoE 'https?://[A-Za-z0-9.-]+' "$ROOT/src/main/java" "$ROOT/src/main/res/values" | sed 's#^https\?://##'
      grep -rhoE '\b[A-Za-z0-9-]+(\.[A-Za-z0-9-]+)*\.example\b' "$ROOT/src/main/java" "$ROOT/src/main/res/values" || true
      echo "$XMPP_DOMAIN"
    } | tr 'A-Z' 'a-z' | sort -u
}

make_certificate() {
    mkdir -p "$OUT"
    hosts > "$OUT/hosts.list.new"
    if [ -f "$OUT/truststore.p12" ] && cmp -s "$OUT/hosts.list.new" "$OUT/hosts.list"; then
        rm -f "$OUT/hosts.list.new"
        return
    fi
    mv "$OUT/hosts.list.new" "$OUT/hosts.list"
    san=$(sed 's/^/DNS:/' "$OUT/hosts.list" | paste -sd, -)
    rm -f "$OUT/key.pem" "$OUT/cert.pem" "$OUT/server.p12" "$OUT/truststore.p12"
    openssl req -x509 -newkey rsa:2048 -nodes -days 3650 -subj "/CN=$XMPP_DOMAIN" \
        -addext "subjectAltName=$san" -addext "basicConstraints=critical,CA:TRUE" \
        -keyout "$OUT/key.pem" -out "$OUT/cert.pem" 2>/dev/null
    openssl pkcs12 -export -in "$OUT/cert.pem" -inkey "$OUT/key.pem" -name stand-in \
        -out "$OUT/server.p12" -passout pass:changeit
    "${JAVA_BIN}keytool" -importcert -noprompt -alias stand-in -file "$OUT/cert.pem" \
        -keystore "$OUT/truststore.p12" -storetype PKCS12 -storepass changeit >/dev/null
}

write_hosts() {
    # localhost and this machine's name stay resolvable for the JVMs that use the file
    { echo "127.0.0.1 localhost $(uname -n)"; sed 's/^/127.0.0.1 /' "$OUT/hosts.list"; } > "$OUT/hosts"
    echo "-Djdk.net.hosts.file=$OUT/hosts -Djavax.net.ssl.trustStore=$OUT/truststore.p12 -Djavax.net.ssl.trustStorePassword=changeit" \
        > "$OUT/jvm.flags"
}

answers() {
    (exec 3<>"/dev/tcp/127.0.0.1/$1") 2>/dev/null
}

wait_port() {
    i=0
    until answers "$1"; do
        i=$((i + 1))
        if [ "$i" -ge 60 ]; then
            echo "servers.sh: nothing answers on 127.0.0.1:$1 (see $2)" >&2
            exit 1
        fi
        sleep 0.5
    done
}

stop_pid() {
    if [ -f "$1" ]; then
        pid=$(cat "$1")
        if kill "$pid" 2>/dev/null; then
            i=0
            while kill -0 "$pid" 2>/dev/null && [ "$i" -lt 20 ]; do sleep 0.5; i=$((i + 1)); done
            kill -9 "$pid" 2>/dev/null || true
        fi
        rm -f "$1"
    fi
}

start() {
    make_certificate
    write_hosts
    stop
    # Debian's packaged prosody service (/etc/prosody), if something started it, holds port 5222;
    # its init script cannot stop it (it looks for lua5.2), prosodyctl can
    if answers 5222 && prosodyctl status >/dev/null 2>&1; then
        echo "servers.sh: stopping the system prosody service, which holds port 5222" >&2
        prosodyctl stop >/dev/null 2>&1 || true
        i=0
        while answers 5222 && [ "$i" -lt 20 ]; do sleep 0.5; i=$((i + 1)); done
    fi
    for port in "$HTTPS_PORT" "$HTTP_PORT" 5222; do
        if answers "$port"; then
            echo "servers.sh: 127.0.0.1:$port is taken by another program (a system prosody? stop it first)" >&2
            exit 1
        fi
    done
    # the web server: compiled apart from the app's classes
    rm -rf "$OUT/classes"
    mkdir -p "$OUT/classes"
    "${JAVA_BIN}javac" -nowarn -d "$OUT/classes" "$ROOT"/stubs/server/standin/*.java
    CONFIG="$ROOT/stubs/prosody/prosody.cfg.lua"
    PROSODYCTL="prosodyctl --config $CONFIG"
    # Prosody: a fresh data directory, as the web server's memory is fresh too
    rm -rf "$OUT/prosody"
    mkdir -p "$OUT/prosody/data"
    export STANDIN_DIR="$OUT"
    nohup prosody -F --config "$CONFIG" > "$OUT/prosody/console.log" 2>&1 &
    echo $! > "$OUT/prosody.pid"
    nohup "${JAVA_BIN}java" -Djava.awt.headless=true -Dstandin.xmppDomain="$XMPP_DOMAIN" \
        -Dstandin.xmppPassword="$XMPP_PASSWORD" -Dstandin.prosodyctl="$PROSODYCTL" \
        -cp "$OUT/classes" standin.StandIn "$OUT/server.p12" changeit "$HTTPS_PORT" "$HTTP_PORT" \
        > "$OUT/server.log" 2>&1 &
    echo $! > "$OUT/server.pid"
    wait_port "$HTTPS_PORT" "$OUT/server.log"
    wait_port "$HTTP_PORT" "$OUT/server.log"
    wait_port 5222 "$OUT/prosody/prosody.log"
    echo "stand-in servers up; JVM flags: $(cat "$OUT/jvm.flags")"
}

stop() {
    stop_pid "$OUT/server.pid"
    stop_pid "$OUT/prosody.pid"
}

case "${1:-}" in
    start) start ;;
    stop) stop ;;
    *) echo "usage: $0 start|stop" >&2; exit 2 ;;
esac
