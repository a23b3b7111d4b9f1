#!/usr/bin/env bash
# Makes the server stand-in's certificate (again when stubs/server/hosts changes): a key store for the server
# (target/server/stub.jks) naming every host of stubs/server/hosts, and a trust store holding its certificate
# (target/server/trust.jks), which the app's JVM trusts through -Djavax.net.ssl.trustStore (surefire's argLine and
# the start command).
set -euo pipefail
cd "$(dirname "$0")/.."
out=target/server
[ "$out/trust.jks" -nt stubs/server/hosts ] && exit 0
rm -rf "$out" && mkdir -p "$out"
san=$(awk '!/^#/ && NF >= 2 {printf "%sdns:%s", sep, $2; sep=","}' stubs/server/hosts)
keytool -genkeypair -alias stub -keyalg RSA -keysize 2048 -validity 3650 -dname "CN=stub server" \
  -ext "SAN=$san" -keystore "$out/stub.jks" -storetype JKS -storepass changeit -keypass changeit
keytool -exportcert -alias stub -keystore "$out/stub.jks" -storepass changeit -file "$out/stub.cer"
keytool -importcert -noprompt -alias stub -file "$out/stub.cer" -keystore "$out/trust.jks" -storetype JKS -storepass changeit
