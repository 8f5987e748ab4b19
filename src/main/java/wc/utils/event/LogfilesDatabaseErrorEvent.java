package wc.utils.event;

import java.util.Date;

/**
 * Event telling that the database of a logfile configuration could not be read.
 */
public class LogfilesDatabaseErrorEvent implements WCEvent {

    /**
     * Every field starts null and holds whatever its setter was given; the port is kept as text.
     */
    private String exceptionMessage;
    private Date eventDate;
    private String server;
    private String port;
    private String username;
    private String logfileConfigurationAliasName;

    public String getExceptionMessage() {
        return exceptionMessage;
    }

    public void setExceptionMessage(String exceptionMessage) {
        this.exceptionMessage = exceptionMessage;
    }

    public Date getEventDate() {
        return eventDate;
    }

    /**
     * The Date is stored as given, not copied, so later changes to that object show here.
     */
    public void setEventDate(Date eventDate) {
        this.eventDate = eventDate;
    }

    public String getServer() {
        return server;
    }

    public void setServer(String server) {
        this.server = server;
    }

    public String getPort() {
        return port;
    }

    public void setPort(String port) {
        this.port = port;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getLogfileConfigurationAliasName() {
        return logfileConfigurationAliasName;
    }

    public void setLogfileConfigurationAliasName(String logfileConfigurationAliasName) {
        this.logfileConfigurationAliasName = logfileConfigurationAliasName;
    }
}
