package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import wc.proxy.proxyBypassAuthentication;
import wc.proxy.proxyConfiguration;

/**
 * With login names on, the proxy challenges for NTLM and basic authentication, takes the
 * NTLM user after the three-message handshake and caches it for the address, and lets listed
 * sites through without asking; in moderate mode a site that answers a logged-in user with its own
 * login request again is listed by itself.
 */
class ProxyAuthenticationTest {

    @BeforeAll
    static void start() throws Exception {
        ProxyTestSupport.proxy();
        proxyConfiguration.getInstance().setParameter("username_cache", "enabled");
        proxyConfiguration.getInstance().setParameter("username_setting", "moderate");
    }

    @AfterAll
    static void stop() {
        proxyConfiguration.getInstance().setParameter("username_setting", "off");
    }

    private static String get(String path, String auth) {
        return get("127.0.0.1", path, auth);
    }

    private static String get(String host, String path, String auth) {
        return "GET http://" + host + ":" + ProxyTestSupport.sitePort + path + " HTTP/1.1\r\nHost: " + host + ":" + ProxyTestSupport.sitePort
                + "\r\n" + (auth == null ? "" : "Proxy-Authorization: " + auth + "\r\n") + "\r\n";
    }

    /** Reads one response (header and, by its length, body) from a kept-alive connection. */
    private static String response(InputStream in) throws Exception {
        StringBuilder sb = new StringBuilder();
        while (!sb.toString().endsWith("\r\n\r\n")) {
            int c = in.read();
            if (c < 0) {
                break;
            }
            sb.append((char) c);
        }
        String head = sb.toString();
        int at = head.toLowerCase().indexOf("content-length:");
        if (at >= 0) {
            int len = Integer.parseInt(head.substring(at + 15, head.indexOf("\r\n", at)).trim());
            sb.append(new String(in.readNBytes(len), StandardCharsets.ISO_8859_1));
        }
        return sb.toString();
    }

    @Test
    void withoutCredentialsTheProxyAsksForThem() throws Exception {
        String reply = ProxyTestSupport.exchange(get("/a", null));
        assertTrue(reply.startsWith("HTTP/1.1 407"), reply);
        assertTrue(reply.contains("Proxy-Authenticate: NTLM"), reply);
        assertTrue(reply.contains("Proxy-Authenticate: Basic"), reply);
    }

    /** Logs in as alice by the NTLM handshake on one connection and returns the page of the host and path. */
    private static String ntlmGet(String host, String path) throws Exception {
        try (Socket s = new Socket("127.0.0.1", ProxyTestSupport.proxyPort)) {
            s.setSoTimeout(5000);
            OutputStream out = s.getOutputStream();
            InputStream in = s.getInputStream();
            NtlmNegotiateMessage type1 = new NtlmNegotiateMessage();
            type1.setDomain("CORP");
            type1.setWorkstation("PC1");
            out.write(get(host, path, "NTLM " + type1.toBase64String()).getBytes(StandardCharsets.ISO_8859_1));
            String challenge = response(in);
            assertTrue(challenge.startsWith("HTTP/1.1 407"), challenge);
            int at = challenge.indexOf("Proxy-Authenticate: NTLM ");
            String type2 = challenge.substring(at + 25, challenge.indexOf("\r\n", at));
            assertTrue(AuthMessage.fromBase64(type2) instanceof NtlmChallengeMessage, type2);

            NtlmAuthenticateMessage type3 = new NtlmAuthenticateMessage();
            type3.setDomain("CORP");
            type3.setUsername("alice");
            type3.setWorkstation("PC1");
            out.write(get(host, path, "NTLM " + type3.toBase64String()).getBytes(StandardCharsets.ISO_8859_1));
            return response(in);
        }
    }

    @Test
    void ntlmHandshakeNamesTheUserAndCachesIt() throws Exception {
        String page = ntlmGet("127.0.0.1", "/b");
        assertTrue(page.startsWith("HTTP/1.1 200"), page);
        assertTrue(page.endsWith("site page /b"), page);
        assertTrue(ProxyClientConnection.ipUserCache.get("127.0.0.1").contains("alice"), ProxyClientConnection.ipUserCache.get("127.0.0.1"));
    }

    @Test
    void basicCredentialsThatDoNotAuthenticatePassInModerateModeAndAreRefusedInStrictMode() throws Exception {
        String basic = "Basic " + Base64.getEncoder().encodeToString("bob:secret".getBytes(StandardCharsets.ISO_8859_1));
        String reply = ProxyTestSupport.exchange(get("/c", basic));
        assertTrue(reply.startsWith("HTTP/1.1 200"), reply);

        proxyConfiguration.getInstance().setParameter("username_setting", "strict");
        try {
            reply = ProxyTestSupport.exchange(get("/c", basic));
        } finally {
            proxyConfiguration.getInstance().setParameter("username_setting", "moderate");
        }
        assertTrue(reply.startsWith("HTTP/1.0 403") && reply.contains("denied <b>bob</b> access"), reply);
    }

    @Test
    void theClientUserHeaderNamesAnUnauthenticatedUserInModerateModeAndIsChallengedInStrictMode() throws Exception {
        String header = "X-WC-User: " + Base64.getUrlEncoder().encodeToString("carol".getBytes(StandardCharsets.UTF_8)) + "\r\n\r\n";
        String request = get("/f", null).replace("\r\n\r\n", "\r\n" + header);
        String reply = ProxyTestSupport.exchange(request);
        assertTrue(reply.startsWith("HTTP/1.1 200"), reply);
        assertTrue(!"carol".equals(ProxyClientConnection.ipUserCache.get("127.0.0.1")), ProxyClientConnection.ipUserCache.get("127.0.0.1"));

        proxyConfiguration.getInstance().setParameter("username_setting", "strict");
        try {
            reply = ProxyTestSupport.exchange(request);
        } finally {
            proxyConfiguration.getInstance().setParameter("username_setting", "moderate");
        }
        assertTrue(reply.startsWith("HTTP/1.1 407"), reply);
    }

    @Test
    void aListedSiteBypassesAuthentication() throws Exception {
        ProxyTestSupport.write("authentication.xml", "<top>\n<entry>\n<set url=\"127.0.0.1\"/>\n</entry>\n</top>");
        proxyBypassAuthentication.getInstance().load();
        String reply = ProxyTestSupport.exchange(get("/d", null));
        assertTrue(reply.startsWith("HTTP/1.1 200"), reply);
        assertTrue(reply.contains("site page /d"), reply);
        ProxyTestSupport.write("authentication.xml", "<top>\n</top>");
        proxyBypassAuthentication.getInstance().load();
    }

    @Test
    void aListedRegexBypassesAuthenticationWithItsFlags() throws Exception {
        ProxyTestSupport.write("authentication.xml", "<top>\n<entry>\n<set url=\"/.*D/i\"/>\n</entry>\n</top>");
        proxyBypassAuthentication.getInstance().load();
        String reply = ProxyTestSupport.exchange(get("/d", null));
        ProxyTestSupport.write("authentication.xml", "<top>\n</top>");
        proxyBypassAuthentication.getInstance().load();
        assertTrue(reply.contains("site page /d"), reply);
    }

    @Test
    void aBypassedUrlWithQueryParametersIsReadBackAfterItIsSaved() throws Exception {
        ProxyTestSupport.write("authentication.xml", "<top>\n<entry>\n<set url=\"127.0.0.1/d?a=1&amp;b=2\"/>\n</entry>\n</top>");
        proxyBypassAuthentication.getInstance().load();
        proxyBypassAuthentication.getInstance().toDisk();
        String saved = ProxyTestSupport.read("authentication.xml");
        ProxyTestSupport.write("authentication.xml", "<top>\n</top>");
        proxyBypassAuthentication.getInstance().load();
        // the saved list is what the next start reads
        ProxyTestSupport.write("authentication.xml", saved);
        proxyBypassAuthentication.getInstance().load();
        String entries = proxyBypassAuthentication.getInstance().getSortedConfiguredEntries().toString();
        ProxyTestSupport.write("authentication.xml", "<top>\n</top>");
        proxyBypassAuthentication.getInstance().load();
        assertTrue(entries.contains("URL:(127.0.0.1/d?a=1&b=2)"), entries + saved);
    }

    @Test
    void aSiteThatAsksForItsOwnLoginAgainIsLearnedAsBypassedInModerateMode() throws Exception {
        ProxyTestSupport.site.createContext("/login", ex -> {
            ex.getResponseHeaders().add("WWW-Authenticate", "Basic realm=\"site\"");
            ex.sendResponseHeaders(401, -1);
            ex.close();
        });
        proxyConfiguration.getInstance().setParameter("username_miss_attempts", "2");
        assertTrue(ProxyTestSupport.exchange(get("localhost", "/e", null)).startsWith("HTTP/1.1 407"));
        assertTrue(ntlmGet("localhost", "/login").startsWith("HTTP/1.1 401"));
        assertTrue(ntlmGet("localhost", "/login").startsWith("HTTP/1.1 401"));
        Thread.sleep(200);
        String reply = ProxyTestSupport.exchange(get("localhost", "/e", null));
        assertTrue(reply.startsWith("HTTP/1.1 200"), reply);
        assertTrue(ProxyTestSupport.read("authentication.xml").contains("<set url=\"localhost\"/>"));
        proxyConfiguration.getInstance().setParameter("username_miss_attempts", null);
        ProxyTestSupport.write("authentication.xml", "<top>\n</top>");
        proxyBypassAuthentication.getInstance().load();
    }
}
