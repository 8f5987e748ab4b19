package unnamed;

import java.io.IOException;
import java.math.BigInteger;
import java.security.KeyManagementException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.cert.X509v3CertificateBuilder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.OperatorCreationException;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;

/**
 * Makes the SSL context the proxy shows a browser for an inspected site: a certificate with the
 * site's subject and names, valid as long as the site's, signed with the proxy's certificate.
 */
public final class SslContextFactory {

    private static final SslContextFactory instance = new SslContextFactory();
    private static final char[] KEY_PASSWORD = "proxy".toCharArray();

    private final AtomicLong serial = new AtomicLong(System.currentTimeMillis());

    private SslContextFactory() {
    }

    public static SslContextFactory getInstance() {
        return instance;
    }

    public SSLContext createServerSSLContext(CertificateManager signer, X509Certificate site)
            throws NoSuchAlgorithmException, OperatorCreationException, IOException, CertificateException,
                   NoSuchProviderException, KeyStoreException, UnrecoverableKeyException, KeyManagementException {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        KeyPair keys = generator.generateKeyPair();

        X509v3CertificateBuilder builder = new JcaX509v3CertificateBuilder(
                signer.getCertificate(), BigInteger.valueOf(serial.incrementAndGet()),
                new Date(Math.max(site.getNotBefore().getTime(), signer.getCertificate().getNotBefore().getTime())),
                new Date(Math.min(site.getNotAfter().getTime(), signer.getCertificate().getNotAfter().getTime())),
                site.getSubjectX500Principal(), keys.getPublic());
        Collection<List<?>> names = site.getSubjectAlternativeNames();
        if (names != null) {
            GeneralName[] altNames = new GeneralName[names.size()];
            int i = 0;
            for (List<?> name : names) {
                altNames[i++] = new GeneralName((Integer) name.get(0), String.valueOf(name.get(1)));
            }
            builder.addExtension(Extension.subjectAlternativeName, false, new GeneralNames(altNames));
        }
        X509Certificate certificate = new JcaX509CertificateConverter().getCertificate(
                builder.build(new JcaContentSignerBuilder("SHA256withRSA").build(signer.getPrivateKey())));

        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        keyStore.load(null, null);
        keyStore.setKeyEntry("site", keys.getPrivate(), KEY_PASSWORD,
                             new X509Certificate[] { certificate, signer.getCertificate() });
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, KEY_PASSWORD);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(kmf.getKeyManagers(), null, null);
        return context;
    }
}
