package wc.browser.help.systemInformation;

import unnamed.CommandExecutor;
import unnamed.FileUtils;
import unnamed.ReportStrings;
import unnamed.BrowserPage;
import unnamed.StringUtil;
import unnamed.WebApplication;

import wc.utils.utilProductPaths;

/**
 * Lists blocked IPs and local ports read from the devread tool in the utils tools directory.
 * Enabled only for admin accounts in remote mode.
 */
public class browserProtocolBlockReport extends BrowserPage {
        private static final String CLASS_NAME = "browserProtocolBlockReport";
        private StringBuffer report = null;
        public browserProtocolBlockReport() {
        }
        public browserProtocolBlockReport(WebApplication context) {
                super.context = context;
        }
        private void buildReport() {
                // Index of the '>'-separated field taken from each comma-separated token of
                // devread output.
                final int STDOUT_OFFSET = 2;
                String devReadPath = utilProductPaths.createUtilsPath("tools") + utilProductPaths.getFileSeparator() + "devread";
                // When the tool is missing, an error line is shown and nothing is run.
                boolean devReadExists = FileUtils.fileExists(devReadPath);
                report = new StringBuffer();
                report.append(ReportStrings.createViewerHeader("rb",context.config.licenseFeatures.getProductTitle(),context.config.licenseFeatures.getProductSubtitle()," - Protocol Block Report","",""));
                report.append("<span class=\"body1\"><b>").append("A List of IP Addresses and Local Ports Currently Blocked").append("</b></span>");
                report.append("<br>");
                report.append("<br>");
                if (!devReadExists) {
                        report.append("<span class=\"body1\">").append("Error: Unable to acquire data.").append("</span>");
                        report.append("<br>");
                        report.append("<br>");
                }
                else {
                        CommandExecutor cmd = new CommandExecutor();
                        cmd.executeLogged(devReadPath);
                        String stdout = cmd.getStdout();
                        int counter = 0;
                        String[] tokens = stdout.split(",");
                        for (String token : tokens) {
                                String ipAndPorts = StringUtil.getTokenIndex(token,">",STDOUT_OFFSET);
                                // Empty and single-space fields are skipped and not counted.
                                if (ipAndPorts != null && !ipAndPorts.equals("") && !ipAndPorts.equals(" ")) {
                                        report.append("<span class=\"body1\">").append(ipAndPorts).append("</span>");
                                        report.append("<br>");
                                        counter++;
                                }
                        }
                        // No counted entries gives the "no blocked" line. Either way the list ends
                        // with a blank line before the footer.
                        if (counter == 0) {
                                report.append("<span class=\"body1\">").append("no blocked ip/ports").append("</span>");
                                report.append("<br>");
                                report.append("<br>");
                        }
                        else {
                                report.append("<br>");
                        }
                }
                report.append(ReportStrings.createFooter());
         }
        @Override
        public String getContent() {
                buildReport();
                return report.toString();
         }
        @Override
        public boolean isEnabled() {
                 if (context.threadData.getSession().getAccount().isAdmin() && context.config.licenseFeatures.isRemoteMode()) {
                         return true;
                 }
                 return false;
         }
}
