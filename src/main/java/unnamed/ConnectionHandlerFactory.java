package unnamed;

/**
 * Makes the handler for a newly accepted browser connection: a client connection bound to the
 * given worker.
 */
public final class ConnectionHandlerFactory {

    private ConnectionHandlerFactory() {
    }

    /**
     * Each call makes a new handler, so no handler is shared between connections.
     */
    public static ConnectionHandler create(ProxyWorker worker) {
        return new ProxyClientConnection(worker);
    }
}
