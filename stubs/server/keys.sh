#!/usr/bin/env bash
# Stand-in for the app's API server: makes DIR/keystore.p12 (password changeit, SAN = the Hosts names) and DIR/hosts.
set -e
dir=${1:?usage: keys.sh DIR}
names="api.obvonor.example api-stage.obvonor.example hb.obvonor.example"
keytool=keytool; [ -n "$JAVA_HOME" ] && keytool="$JAVA_HOME/bin/keytool"
mkdir -p "$dir"
[ -f "$dir/keystore.p12" ] || "$keytool" -genkeypair -alias api -keyalg RSA -keysize 2048 -validity 3650 \
  -dname "CN=api.obvonor.example" -ext "SAN=dns:${names// /,dns:}" -storetype PKCS12 \
  -keystore "$dir/keystore.p12" -storepass changeit -keypass changeit
echo "127.0.0.1 $names" > "$dir/hosts"
