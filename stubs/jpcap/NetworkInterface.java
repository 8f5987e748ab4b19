// Stand-in for the jpcap packet-capture library (native libpcap binding, not served by any
// registry): a capture device as jpcap names it. Called members only.
package jpcap;

public class NetworkInterface {

    public final String name;

    public NetworkInterface(String name) {
        this.name = name;
    }
}
