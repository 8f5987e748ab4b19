package unnamed;

import java.io.FileInputStream;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.Security;
import java.security.cert.X509Certificate;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

import wc.utils.utilProductPaths;

/**
 * The proxy's signing certificate and key, read from a key store (in the https folder of the
 * product's database path) of the given type through the given provider. The inspected secure
 * connections are given certificates signed with it.
 */
public class CertificateManager {

    private final X509Certificate certificate;
    private final PrivateKey privateKey;

    private CertificateManager(X509Certificate certificate, PrivateKey privateKey) {
        this.certificate = certificate;
        this.privateKey = privateKey;
    }

    public static CertificateManager fromFile(String fileName, String type, String provider, char[] password,
                                              String certAlias, String keyAlias) throws Exception {
        // Registers Bouncy Castle once per JVM, before the key store lookup, so a provider
        // argument naming it can be resolved; later calls find it already present and skip this.
        if (Security.getProvider(BouncyCastleProvider.PROVIDER_NAME) == null) {
            Security.addProvider(new BouncyCastleProvider());
        }
        KeyStore keyStore = KeyStore.getInstance(type, provider);
        // The file is looked up under the https folder of the database path, and the stream is
        // closed even when loading fails.
        try (InputStream in = new FileInputStream(utilProductPaths.createDbPath("https" + utilProductPaths.getFileSeparator() + fileName))) {
            keyStore.load(in, password);
        }
        // One password unlocks both the store and the key. An alias the store lacks gives null for
        // that field rather than an exception.
        return new CertificateManager((X509Certificate) keyStore.getCertificate(certAlias),
                                      (PrivateKey) keyStore.getKey(keyAlias, password));
    }

    public X509Certificate getCertificate() {
        return certificate;
    }

    public PrivateKey getPrivateKey() {
        return privateKey;
    }
}
