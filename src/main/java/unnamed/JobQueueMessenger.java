/*
 * Builds and sends e-mail notices about jobs that ran past their time limit, through one shared
 * instance. sendNotification picks a subject and body template by message type and fills
 * placeholders with the job's type, description, owner and e-mail body. It then passes the result
 * to EmailHelper. An unknown type sends a fixed error body, and a null type sends nothing.
 */
package unnamed;

import wc.utils.utilProperties;

public class JobQueueMessenger {

    private static final String LOG_NAME = "jobQueueMessenger";
    /**
     * Created eagerly at class load; the class has no instance fields.
     */
    private static final JobQueueMessenger INSTANCE = new JobQueueMessenger();

    public static final JobQueueMessenger getInstance() {
        return INSTANCE;
    } // end getInstance()


    /**
     * The canceled and notify subjects come out identical; only the bodies differ.
     */
    private static String emailSubjectCanceled() {
        String method   = "getEmailSubjectTemplateCanceled";
        StringBuffer s = new StringBuffer();
        s.append("{0} - {1}");
        s.append(":");
        s.append("Expired Time Notification");
        return s.toString();
    } // end emailSubjectCanceled()


    private static String emailBodyCanceled() {
        String method = "getEmailBodyTemplateCanceled";
        StringBuffer s = new StringBuffer();
        s.append("{0} - {1} ");
        s.append("has exceeded the allotted amount of time configured in the job queue and has been canceled. ");
        // {2} receives the third argument, which is job.getOwner() as text.
        s.append("This job was {2}% complete.");
        s.append("\n");
        s.append("\n");
        s.append("You may need to increase the amount of time allowed per job or turn off the timer and let the job run until is is completed.");
        // {3} appends the job's own e-mail body text after the fixed wording.
        s.append("{3} ");
        return s.toString();
    } // end emailBodyCanceled()


    private static String emailSubjectNotify() {
        String method = "getEmailSubjectTemplateNotify";
        StringBuffer s = new StringBuffer();
        s.append("{0} - {1}");
        s.append(":");
        s.append("Expired Time Notification");
        return s.toString();
    } // end emailSubjectNotify()


    private static String emailBodyNotify() {
        String method = "getEmailBodyTemplateNotify";

        StringBuffer s = new StringBuffer();
        s.append("{0} - {1} ");
        s.append("has exceeded the allotted amount of time configured in the job queue and is currently running. ");
        s.append("This job is currently {2}% complete.");
        s.append("{3} ");
        return s.toString();
    } // end emailBodyNotify()


    public void sendNotification(String messageType, Job job) {
        if (messageType != null) {
            String subject  = null;
            String body     = null;

            // Order matters: index 0 is the type, 1 the description, 2 the owner as a string, and
            // 3 the e-mail body, matching {0} to {3} in every template. job must be non-null even
            // for the fallback branch.
            String args[] = {job.getType(), job.getDescription(), "" + job.getOwner(), job.getEmailBody()};

            // Exact, case-sensitive match; for example, "canceled" falls through to the error
            // branch.
            if (messageType.equals("Canceled")) {
                subject = utilProperties.format(JobQueueMessenger.emailSubjectCanceled(), args);
                body    = utilProperties.format(JobQueueMessenger.emailBodyCanceled(),    args);

            } else if (messageType.equals("Notify")) {
                subject = utilProperties.format(JobQueueMessenger.emailSubjectNotify(), args);
                body    = utilProperties.format(JobQueueMessenger.emailBodyNotify(),    args);

            } else {
                subject = job.getType() + "-" + job.getDescription();
                body    = "ERROR: Unable to provide message. Please contact technical support.";
            }

            EmailHelper.getInstance().sendEmail(subject, body);
        } // end if (messageType!=null);
    } // end sendNotification()


} // end JobQueueMessenger{}
