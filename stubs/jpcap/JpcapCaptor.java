// Stand-in for the jpcap packet-capture library (native libpcap binding, not served by any
// registry). There is no capture device here: the devices are this machine's interfaces plus
// the names in the system property "jpcap.devices" (comma separated), and the packets a capture
// loop delivers are the ones handed to feed(). Called members only.
package jpcap;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import jpcap.packet.Packet;

public class JpcapCaptor {

    private static final BlockingQueue<Packet> FED = new LinkedBlockingQueue<Packet>();

    private final NetworkInterface device;
    private volatile boolean broken = false;
    private String filter = null;

    private JpcapCaptor(NetworkInterface device) {
        this.device = device;
    }

    /** Hands a packet to the capture loop that runs, or to the next one that starts. */
    public static void feed(Packet packet) {
        FED.add(packet);
    }

    public static NetworkInterface[] getDeviceList() throws IOException {
        List<NetworkInterface> list = new ArrayList<NetworkInterface>();
        for (java.net.NetworkInterface ni : Collections.list(java.net.NetworkInterface.getNetworkInterfaces()))
            list.add(new NetworkInterface(ni.getName()));
        for (String name : System.getProperty("jpcap.devices", "").split(","))
            if (name.trim().length() > 0)
                list.add(new NetworkInterface(name.trim()));
        return list.toArray(new NetworkInterface[list.size()]);
    }

    /**
     * In this stub snaplen, promisc and toMs are ignored and no device is opened; jpcap opens the
     * device through libpcap with them.
     */
    public static JpcapCaptor openDevice(NetworkInterface device, int snaplen, boolean promisc, int toMs)
            throws IOException {
        if (device == null)
            throw new IOException("no device");
        return new JpcapCaptor(device);
    }

    public void setPacketReadTimeout(int timeout) {
    }

    public void setFilter(String condition, boolean optimize) throws IOException {
        if (condition == null || condition.trim().length() == 0)
            throw new IOException("empty filter on " + device.name);
        filter = condition;
    }

    /** Delivers fed packets until count packets are delivered (never, when count < 0) or breakLoop(). */
    public int loopPacket(int count, PacketReceiver receiver) {
        int delivered = 0;
        broken = false;
        try {
            while (!broken && (count < 0 || delivered < count)) {
                Packet packet = FED.poll(100, TimeUnit.MILLISECONDS);
                if (packet != null) {
                    receiver.receivePacket(packet);
                    delivered++;
                }
            }
        }
        catch (InterruptedException error) {
            Thread.currentThread().interrupt();
        }
        return delivered;
    }

    public void breakLoop() {
        broken = true;
    }

    /** Releases the device: a loop still running on it ends. */
    public void close() {
        broken = true;
    }
}
