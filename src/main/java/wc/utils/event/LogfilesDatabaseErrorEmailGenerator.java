/*
 * Builds the admin email for a failed connection to a logfile configuration's database. The
 * subject names the configuration, and the body lists the error text and the connection settings.
 * Recipient and sender come from ProxyServer.config. setEvent must run before getSubject or
 * getBody, because both read the stored event.
 */
package wc.utils.event;

import unnamed.ProxyServer;

/**
 * WCEmailEventGeneratorInterface for the 'LogfilesDatabaseError' E-Mail, that
 * outputs the proper body text and sender, etc..
 */
public class LogfilesDatabaseErrorEmailGenerator
        implements WCEmailEventGeneratorInterface<LogfilesDatabaseErrorEvent> {

    private LogfilesDatabaseErrorEvent event;

    @Override
    public void setEvent(LogfilesDatabaseErrorEvent event) {
        this.event = event;
    }

    @Override
    public String getDisplayName() {
        return "LogFile Database Error";
    }

    @Override
    public String getSubject() {
        return event.getLogfileConfigurationAliasName()
                + " Logfile Database Error";
    }

    @Override
    public String getBody() {
        StringBuilder builder = new StringBuilder(128);
        builder.append("The following error occurred connecting to the ")
                .append("database for your logfile configuration \"")
                .append(event.getLogfileConfigurationAliasName())
                .append("\":\n\n").append(event.getExceptionMessage());

        builder.append("\n\n");
        builder.append("The settings used to connect are:\n")
                .append("Server:\t\t")
                .append(event.getServer());

        // The port is optional: when present it is joined to the server as host:port, so server
        // db1 with port 5000 prints db1:5000; when it is null, only the server is shown.
        if (null != event.getPort()) {
            builder.append(":").append(event.getPort());
        }

        // A null username leaves out the whole Username line; the body never prints the password.
        if (null != event.getUsername()) {
            builder.append("\n")
                    .append("Username:\t")
                    .append(event.getUsername());
        }

        builder.append("\n\n");
        builder.append("Please verify that the connection settings and ")
                .append("password are still correct.");

        return builder.toString();
    }

    /**
     * Returns the email address of where wcam will send a notification to.
     */
    @Override
    public String getToAddress() {
        return ProxyServer.config.getNotificationAddress();
    }

    /**
     * Returns the email address that WCAM will be sending from.
     */
    @Override
    public String getFromAddress() {
        return ProxyServer.config.getSenderAddress();
    }

    @Override
    public String getAttachment() {
        return null;
    }
}
