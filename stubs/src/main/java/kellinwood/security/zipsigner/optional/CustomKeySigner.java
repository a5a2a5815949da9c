// Stand-in for kellinwood zipsigner's CustomKeySigner, which is not served here. Signs a zip with
// a key and certificate from a JKS keystore file.
package kellinwood.security.zipsigner.optional;

import java.io.FileInputStream;
import java.io.InputStream;
import java.security.Key;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;

import kellinwood.security.zipsigner.ZipSigner;

public class CustomKeySigner {

    public static void signZip(ZipSigner zipSigner, String keystorePath, char[] keystorePw, String certAlias,
                               char[] certPw, String signatureAlgorithm, String inputZipFilename,
                               String outputZipFilename) throws Exception {
        KeyStore keyStore = KeyStore.getInstance("JKS");
        InputStream in = new FileInputStream(keystorePath);
        try {
            keyStore.load(in, keystorePw);
        } finally {
            in.close();
        }
        Key key = keyStore.getKey(certAlias, certPw);
        Certificate certificate = keyStore.getCertificate(certAlias);
        if (!(key instanceof PrivateKey) || !(certificate instanceof X509Certificate)) {
            throw new IllegalArgumentException("No private key and certificate under alias " + certAlias);
        }
        zipSigner.setKeys((X509Certificate) certificate, (PrivateKey) key, signatureAlgorithm);
        zipSigner.signZip(inputZipFilename, outputZipFilename);
    }
}
