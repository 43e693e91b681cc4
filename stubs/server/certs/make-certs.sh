#!/bin/bash
# Makes the stand-in's key material (run once; the results are committed):
# - L1K.cer: a CA that the library pins (src/main/assets/L1K.cer) and the JVM trusts (truststore.p12);
# - the stand-in server's TLS key and certificate, signed by that CA, for the environments' hosts;
# - the MEX key pair whose certificate ships as src/main/assets/mex_certificate_{stage,sbx,prod}.cer;
# - the wallet key pair whose certificate the stand-in hands out at getcertificate.
# The private keys stay here, in standin.p12, for the stand-in server alone.
set -e
cd "$(dirname "$0")"
P=changeit
rm -f standin.p12 truststore.p12 *.cer
kt() { keytool -noprompt -storetype PKCS12 -storepass $P -keypass $P "$@"; }
kt -genkeypair -keystore standin.p12 -alias ca -keyalg RSA -keysize 2048 -validity 7300 -dname "CN=L1K Stand-in CA" -ext bc:c
kt -exportcert -keystore standin.p12 -alias ca -file L1K.cer
kt -genkeypair -keystore standin.p12 -alias tls -keyalg RSA -keysize 2048 -validity 7300 -dname "CN=stage.payments.example"
kt -certreq -keystore standin.p12 -alias tls -file tls.csr
hosts=$(sed -n 's/^127\.0\.0\.1 *//p' ../../hosts | tr ' ' '\n' | grep . | sed 's/^/dns:/' | paste -sd,)
kt -gencert -keystore standin.p12 -alias ca -infile tls.csr -outfile tls.cer -validity 7300 -ext "san=$hosts"
cat L1K.cer tls.cer > chain.cer
kt -importcert -keystore standin.p12 -alias tls -file chain.cer
kt -genkeypair -keystore standin.p12 -alias mex -keyalg RSA -keysize 2048 -validity 7300 -dname "CN=MEX Stand-in"
kt -genkeypair -keystore standin.p12 -alias wallet -keyalg RSA -keysize 2048 -validity 7300 -dname "CN=Wallet Stand-in"
kt -importcert -keystore truststore.p12 -alias ca -file L1K.cer
kt -exportcert -keystore standin.p12 -alias mex -file mex.cer
cp L1K.cer ../../../src/main/assets/L1K.cer
for e in stage sbx prod; do cp mex.cer ../../../src/main/assets/mex_certificate_$e.cer; done
rm -f tls.csr tls.cer chain.cer mex.cer L1K.cer
