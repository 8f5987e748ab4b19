package unnamed;

import java.io.FileInputStream;
import java.io.InputStream;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLEngine;

import wc.utils.utilProductPaths;

/**
 * Makes the SSL engines of the proxy's secure connections, in client mode (towards sites) or in
 * server mode (towards browsers), from the key store of the given name in the https folder of the
 * product's database path. The constructor fails when the key store cannot be read.
 */
public class SslEngineFactory {

    private final boolean clientMode;
    private final SSLContext context;

    public SslEngineFactory(boolean clientMode, String keyStoreName, String password) throws Exception {
        this.clientMode = clientMode;
        KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
        try (InputStream in = new FileInputStream(utilProductPaths.createDbPath("https" + utilProductPaths.getFileSeparator() + keyStoreName))) {
            keyStore.load(in, password.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, password.toCharArray());
        this.context = SSLContext.getInstance("TLS");
        this.context.init(kmf.getKeyManagers(), null, null);
    }

    public SSLEngine createEngine() {
        SSLEngine engine = context.createSSLEngine();
        engine.setUseClientMode(clientMode);
        return engine;
    }
}
