/*
 * Builds XML command envelopes that push AD-related files and settings to arrays, then passes them
 * to sendRequest, so callers get no result back. Each collection method resets the inherited
 * parameter and result-key lists, wraps its commands in a top element and sends once. The
 * single-key methods only wrap one delivery key in a list and delegate.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Collection;

import wc.utils.ad.adManager;
import wc.utils.logging.logging;

/**
 * Sends AD configuration, GAI files and AD import schedule settings to the arrays.
 */
public class AdConfiguration extends ConfigCommandBase {
    private static final String MODULE_NAME4 = "calGaiData";

    public void sendAdConfiguration(String deliveryKey) {
        ArrayList<String> deliveryList = new ArrayList<String>();
        deliveryList.add(deliveryKey);
        sendAdConfigurationTo(deliveryList);
    }
    /**
     * Queues the AD manager's file and wcuck.cfg, emits one transfer command with option 0, then a
     * restart command after it in the same envelope. The result keys end up as transferFile, then
     * restartService.
     */
    public void sendAdConfigurationTo(Collection<String> passedDeliveryKeyLookupList) {

        StringBuffer buffer = new StringBuffer();

        this.resetLists();

        buffer.append("<top>");

        this.filesToTransfer.add(adManager.getInstance().fileGet());
        this.filesToTransfer.add("wcuck.cfg");
        buffer.append(this.transferDefaultFile());

        buffer.append(this.restartRemoteService());

        buffer.append("</top>");

        this.sendRequest(buffer.toString(), this.resultKeys, passedDeliveryKeyLookupList, "Sending AD configuration and Restarting Service");
    }


    public void sendGaiFiles(Collection<String> passedDeliveryKeyLookupList) {

        StringBuffer buffer = new StringBuffer();

        this.resetLists();

        buffer.append("<top>");

        // The GAI paths collect in the inherited set. transferFile empties that set once its
        // command is built, and option 3 is used here.
        this.filesToTransfer.addAll(GaiFiles.getInstance().getFilePaths());
        buffer.append(this.transferFile(3));

        buffer.append("</top>");

        if (logging.getInstance().pmedReady()) {
            logging.getInstance().pmed("calGaiData", "sendGaiFiles", "Sending "+buffer.toString());
        }

        this.sendRequest(buffer.toString(), this.resultKeys, passedDeliveryKeyLookupList, "Sending GAI Files to secondary");
    }
    public void scheduleAdImport(String deliveryKey) {
        ArrayList<String> deliveryList = new ArrayList<String>();
        deliveryList.add(deliveryKey);
        scheduleAdImportSettings(deliveryList);
    }
    /**
     * Sets the schedule time and email confirmation, then calls putConfiguration with no
     * arguments. Parameters is cleared between commands because each build reads the whole list.
     * No result keys are added, so the request carries an empty key list.
     */
    public void scheduleAdImportSettings(Collection<String> passedDeliveryKeyLookupList) {
        StringBuffer buffer = new StringBuffer();

        this.resetLists();

        buffer.append("<top>");

        this.parameters.add(adManager.getInstance().schedTimeGet());
        buffer.append(XmlCommandBuilder.buildXmlCommand(adManager.getInstance(), "schedTimeSet", this.parameters));

        this.parameters.clear();
        this.parameters.add(adManager.getInstance().emailConfirmationGet());
        buffer.append(XmlCommandBuilder.buildXmlCommand(adManager.getInstance(), "emailConfirmationSet", this.parameters));

        // Send Ad to secondary
        this.parameters.clear();
        buffer.append(XmlCommandBuilder.buildXmlCommand(adManager.getInstance(), "putConfiguration", this.parameters));

        buffer.append("</top>");

        this.sendRequest(buffer.toString(), this.resultKeys, passedDeliveryKeyLookupList, "Schedule AD Import Settings");
    }

}
