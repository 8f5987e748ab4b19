/*
 * Contract for a selector-driven proxy connection: its id, interest and ready operation masks,
 * channel wrapper, expiry test, closing, browser-side flag and host info.
 */
package unnamed;

public interface ConnectionHandler extends Runnable {

    long getConnectionId();

    int getInterestOps();

    int getChannelInterestOps();

    void setInterestOps(int interestOps);

    int getReadyOps();

    void setReadyOps(int readyOps);

    void setChannel(ProxyChannelWrapper channel);

    ProxyChannelWrapper getChannel();

    boolean isExpired(long removeExpiry);

    void closeChannel();

    void setBrowserSide(boolean aBrowserSide);

    public void markWritten();

    HostInfo getExtra();
}
