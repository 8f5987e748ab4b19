/*
 * Sends administrator e-mail using the mail settings of a cfsCfgMaster held by a process-wide
 * singleton. setConfig must be called first; until then each send attempt only records a system
 * event and returns. sendEmailTo builds the subject, takes the server, port and credentials from
 * the configuration, hands the message to Defaults.sendMail and logs the resulting status.
 */
package unnamed;

import wc.cf.server.cfsCfgMaster;
import wc.utils.logging.logging;
import wc.utils.logging.loggingEvent;

public class EmailHelper {
    private static final String logCategory = "utilEmailHelper";

    private static final EmailHelper instance = new EmailHelper();
    private cfsCfgMaster config = null;

    public static final EmailHelper getInstance() {
        return instance;
    }

    private EmailHelper() {
    }

    public final void sendEmail(String title, String message) {
        // without a configuration the addresses are unknown; sendEmailTo reports the missing cfg
        if (config == null) {
            sendEmailTo(title, message, null, null);
            return;
        }
        sendEmailTo(title, message, config.getEmailAddressAdministratorFrom(), config.getEmailAddressAdministratorTo());
    }

    public void sendEmailTo(String title, String message, String fromEmail, String toEmail) {
        if (config == null) {
            loggingEvent.system("ERROR: Unable to send email (" + title + ") to (" + toEmail + ") because cfg is null.");
            return;
        }

        StringBuffer subject = new StringBuffer();
        // The server alias leads the subject only when this setting is on and the alias differs
        // from the license alias prefix and suffix joined by a space. With alias "node7" and title
        // "Disk full", the subject is "node7: ", then the license subject prefix, then " : Disk
        // full".
        if (config.getEmailServerName()) {
            String servername = config.getServerAliasName();
            if (!servername.equals((cfsCfgMaster.licenseFeatures.getAliasPrefix() + " " + cfsCfgMaster.licenseFeatures.getAliasSuffix())))
            {
                subject.append(config.getServerAliasName());
                subject.append(": ");

            }
        }

        subject.append(cfsCfgMaster.licenseFeatures.getSubjectPrefix());
        subject.append(" : ").append(title);

        Defaults email = new Defaults(DateFormatter2.parseInt(25, config.getEmailServerPort()));
        // "NOT_SET" credentials mean the server is used without authentication
        if (!email.sendMail(config.getEmailServer(), fromEmail, toEmail, subject.toString(), "", message, (config.getEmailUsername().equals("NOT_SET") ? null : config.getEmailUsername()), (config.getEmailPassword().equals("NOT_SET") ? null : config.getEmailPassword()) )) {
            // Success or failure is only logged; callers get no result back.
            if (logging.getInstance().pminReady()) logging.getInstance().pmin(logCategory, "sendEmail", "ERROR sending(" + email.status.toString() + ")");
        } else {
            if (logging.getInstance().pminReady()) logging.getInstance().pmin(logCategory, "sendEmail", "OK sent(" + email.status.toString() + ")");
        }
    }

    public final void setConfig(cfsCfgMaster config) {
        this.config = config;
    }

}
