// Stand-in for kellinwood zipsigner's ZipSigner, which is not served here. Signs a zip (an APK)
// with the keys given to setKeys, handing the work to apksig: a v1 (JAR) signature whose digest
// and signature algorithm follow the requested one (SHA1withRSA: SHA-1, as for min SDK below 18;
// SHA256withRSA: SHA-256), plus a v2 signature so newer Android versions accept the APK.
package kellinwood.security.zipsigner;

import com.android.apksig.ApkSigner;

import java.io.File;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.Collections;

public class ZipSigner {

    private X509Certificate certificate;
    private PrivateKey privateKey;
    private int minSdkVersion;

    public ZipSigner() {
    }

    /**
     * Sets the signing certificate and key and the signature algorithm, e.g. "SHA1withRSA".
     */
    public void setKeys(X509Certificate certificate, PrivateKey privateKey, String signatureAlgorithm) {
        if ("SHA1withRSA".equalsIgnoreCase(signatureAlgorithm)) {
            minSdkVersion = 14;
        } else if ("SHA256withRSA".equalsIgnoreCase(signatureAlgorithm)) {
            minSdkVersion = 18;
        } else {
            throw new IllegalArgumentException("Unsupported signature algorithm: " + signatureAlgorithm);
        }
        this.certificate = certificate;
        this.privateKey = privateKey;
    }

    public void signZip(String inputZipFilename, String outputZipFilename) throws Exception {
        if (privateKey == null) {
            throw new IllegalStateException("No keys set");
        }
        ApkSigner.SignerConfig signerConfig = new ApkSigner.SignerConfig.Builder("CERT", privateKey,
                Collections.singletonList(certificate)).build();
        new ApkSigner.Builder(Collections.singletonList(signerConfig))
                .setInputApk(new File(inputZipFilename))
                .setOutputApk(new File(outputZipFilename))
                .setMinSdkVersion(minSdkVersion)
                .setV1SigningEnabled(true)
                .setV2SigningEnabled(true)
                .setV3SigningEnabled(false)
                .build()
                .sign();
    }
}
