#!/bin/sh
# Makes the stub server's self-signed certificate (stub.jks) and the trust store the app's JVM uses (truststore.jks).
# Run from the project folder: sh stubs/cert/make-cert.sh   (the results are committed; rerun only to add a host)
set -e
cd "$(dirname "$0")"
rm -f stub.jks truststore.jks stub.crt
SAN=dns:stickers.example,dns:s1.gifsource.example,dns:appfeed.example,dns:songs.example,dns:materialhub.example,dns:localhost
keytool -genkeypair -storetype JKS -keystore stub.jks -storepass stubpass -keypass stubpass -alias stub \
  -keyalg RSA -keysize 2048 -validity 36500 -dname CN=stickers.example -ext SAN=$SAN
keytool -exportcert -storetype JKS -keystore stub.jks -storepass stubpass -alias stub -file stub.crt
keytool -importcert -noprompt -storetype JKS -keystore truststore.jks -storepass stubpass -alias stub -file stub.crt
rm -f stub.crt
