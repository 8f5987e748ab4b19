package wc.utils.proxySettings;

import java.util.ArrayList;

import unnamed.ProxyServer;

/**
 * One entry of the proxy settings (proxy.xml): the proxies browsers are pointed at and the URLs
 * and addresses that go direct. It is read back by ProxySettingsInitTask (an XmlObjectReader:
 * "set" calls nameSet, "add" calls proxyAdd, bypassUrlAdd and bypassIpAdd) and written as the
 * proxy.pac file browsers load.
 */
public class proxySettingsData {

    /**
     * An entry read back without a set element keeps the name "default".
     */
    private String name = "default";
    private final ArrayList<String> proxys = new ArrayList<String>();
    private final ArrayList<String> bypassUrls = new ArrayList<String>();
    private final ArrayList<String> bypassIps = new ArrayList<String>();

    public String nameGet() {
        return name;
    }

    public void nameSet(String name) {
        this.name = name;
    }

    /**
     * The list itself is returned, so changes through it bypass the duplicate check of proxyAdd.
     */
    public ArrayList<String> proxysGet() {
        return proxys;
    }

    public void proxyAdd(String proxy) {
        // Duplicates are matched exactly, case included; the order of first addition is kept, and
        // toPac tries the proxies in that order.
        if (!proxys.contains(proxy)) {
            proxys.add(proxy);
        }
    }

    public void proxysReset() {
        proxys.clear();
    }

    public ArrayList<String> bypassUrlsGet() {
        return bypassUrls;
    }

    public void bypassUrlAdd(String url) {
        if (!bypassUrls.contains(url)) {
            bypassUrls.add(url);
        }
    }

    public void bypassUrlsReset() {
        bypassUrls.clear();
    }

    public ArrayList<String> bypassIpsGet() {
        return bypassIps;
    }

    public void bypassIpAdd(String ip) {
        if (!bypassIps.contains(ip)) {
            bypassIps.add(ip);
        }
    }

    public void bypassIpsReset() {
        bypassIps.clear();
    }

    /**
     * Each element names the call the reader makes for it: set for nameSet, add with proxy,
     * bypassUrl or bypassIp for the three add methods.
     */
    public String toXml() {
        StringBuilder sb = new StringBuilder();
        sb.append("<new class=\"").append(getClass().getName()).append("\">\n");
        sb.append("\t<set name=\"").append(escape(name)).append("\"/>\n");
        for (String s : proxys) {
            sb.append("\t<add proxy=\"").append(escape(s)).append("\"/>\n");
        }
        for (String s : bypassUrls) {
            sb.append("\t<add bypassUrl=\"").append(escape(s)).append("\"/>\n");
        }
        for (String s : bypassIps) {
            sb.append("\t<add bypassIp=\"").append(escape(s)).append("\"/>\n");
        }
        return sb.append("</new>\n").toString();
    }

    /**
     * The proxy auto-config script: the bypass URLs and addresses go direct, everything else to the
     * proxies in order (a proxy given without a port gets the proxy port), then direct.
     */
    public String toPac() {
        StringBuilder sb = new StringBuilder("function FindProxyForURL(url, host)\n{\n");
        for (String s : bypassUrls) {
            // Each bypass URL is a shExpMatch pattern tested against both the host and the full
            // URL, so "*.example.com" matches by host.
            sb.append("\tif (shExpMatch(host, \"").append(s).append("\") || shExpMatch(url, \"").append(s).append("\")) return \"DIRECT\";\n");
        }
        for (String s : bypassIps) {
            // The text has to equal what dnsResolve returns for the host, so a bypass address must
            // be written in that form.
            sb.append("\tif (dnsResolve(host) == \"").append(s).append("\") return \"DIRECT\";\n");
        }
        sb.append("\treturn \"");
        for (String s : proxys) {
            sb.append("PROXY ").append(s);
            // A proxy without a colon gets getSapPort appended, so "proxy1" becomes "proxy1:" plus
            // that port; with no configuration it is written bare.
            if (s.indexOf(':') < 0 && ProxyServer.config != null) {
                sb.append(':').append(ProxyServer.config.getSapPort());
            }
            sb.append("; ");
        }
        // DIRECT always comes last, so with no proxies the script returns only DIRECT.
        return sb.append("DIRECT\";\n}\n").toString();
    }

    @Override
    public String toString() {
        return name + ": proxys" + proxys + ", bypass urls" + bypassUrls + ", bypass ips" + bypassIps + "\n";
    }

    private static String escape(String s) {
        // & is replaced first, so the & in "&lt;" and "&quot;" is not escaped a second time.
        return s.replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;");
    }
}
