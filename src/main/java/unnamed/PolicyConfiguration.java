/*
 * Pushes policy, report style and filtering settings to arrays, one envelope per operation.
 * Setting commands carry values read from the local configuration or from singletons. Several
 * follow them with putConfiguration option 3 and a filter reload. The policy transfer first clears
 * the remote GAI directory. Every method here delivers through sendRequest, so nothing is
 * returned.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Collection;

import wc.utils.array.arrayJettyUtilities;

/**
 * Sends policy, report style and filtering settings to the arrays.
 */
public class PolicyConfiguration extends ConfigCommandBase {
    private static final String MODULE_NAME7 = "calPolicy";

    public void setReportStyle(String deliveryKey) {
        ArrayList<String> deliveryList = new ArrayList<String>();
        deliveryList.add(deliveryKey);
        applyReportStyle(deliveryList);
    }
    public void applyReportStyle(Collection<String> passedDeliveryKeyLookupList) {
        StringBuffer buffer = new StringBuffer();

        this.resetLists();
        buffer.append("<top>");

        this.parameters.add("style");
        // Sends the local style preference as the value for the style key, or "default" when none
        // is set.
        this.parameters.add(ReportPreferences.getInstance().getPreference("style", "default"));
        buffer.append(XmlCommandBuilder.buildXmlCommand(ReportPreferences.getInstance(), "setValue", this.parameters));

        buffer.append("</top>");

        this.sendRequest(buffer.toString(), this.resultKeys, passedDeliveryKeyLookupList, "Setting Report Style");
    }




    public void transferPolicies(String deliveryKey) {
        ArrayList<String> deliveryList = new ArrayList<String>();
        deliveryList.add(deliveryKey);
        transferPoliciesTo(deliveryList);
    }
    public void transferPoliciesTo(Collection<String> passedDeliveryKeyLookupList) {
        StringBuffer buffer = new StringBuffer();

        this.resetLists();

        buffer.append("<top>");

        // Clear the gai files on the remote array.
        this.parameters.clear();
        // The clearing command comes before the transfer in the envelope, and its result key comes
        // before transferFile.
        this.parameters.add(wc.utils.array.DirectoryKind.GAI);
        buffer.append(XmlCommandBuilder.buildStaticXmlCommand("wc.utils.array.arrayJettyUtilities", "removeDirectoryContents", this.parameters));
        this.resultKeys.add("gaiDirectoryClear");

        // Add the policy and gai files to be transferred
        this.filesToTransfer.addAll(GaiFiles.getInstance().getFilePaths());

        this.filesToTransfer.add(PolicyRegistry.getInstance().getPoliciesFilePath());

        this.filesToTransfer.add(TimeframeFilterManager.getInstance().getFilePath());

        buffer.append(this.transferFile(4));

        buffer.append("</top>");

        this.sendRequest(buffer.toString(), this.resultKeys, passedDeliveryKeyLookupList, "Transfer Policies and Restart Policy Manager");
    }



    public void setSafeSearch(String deliveryKey) {
        ArrayList<String> deliveryList = new ArrayList<String>();
        deliveryList.add(deliveryKey);
        applySafeSearch(deliveryList);
    }
    public void applySafeSearch(Collection<String> passedDeliveryKeyLookupList) {
        StringBuffer buffer = new StringBuffer();

        this.resetLists();

        buffer.append("<top>");

        // The product name, converted to a string, is the argument, and the same name appears in
        // the description.
        this.parameters.add(""+config.getProductName());
        buffer.append(XmlCommandBuilder.buildXmlCommand(this.config, "sapGoogleSafeSet", this.parameters));

        this.parameters.clear();
        buffer.append(this.sendConfiguration(3));

        this.parameters.clear();
        buffer.append(XmlCommandBuilder.buildXmlCommand(this.config, "sendFilterReloadCfg", this.parameters));

        buffer.append("</top>");

        this.sendRequest(buffer.toString(), this.resultKeys, passedDeliveryKeyLookupList, "Setting Safe Search to "+config.getProductName());
    }



    public void setBlockMessageFile(String deliveryKey) {
        ArrayList<String> deliveryList = new ArrayList<String>();
        deliveryList.add(deliveryKey);
        applyBlockMessageFile(deliveryList);
    }
    /**
     * Sets the block message file from the configured value and stores the configuration with
     * option 3. It then either transfers the local file or restarts the remote service.
     */
    public void applyBlockMessageFile(Collection<String> passedDeliveryKeyLookupList) {
        StringBuffer buffer = new StringBuffer();

        this.resetLists();

        buffer.append("<top>");

        this.parameters.clear();
        this.parameters.add(this.config.getFilterBlockingMessageFile());
        buffer.append(XmlCommandBuilder.buildXmlCommand(this.config, "filterBlockingMessageFileSetFromArray", this.parameters));
        this.resultKeys.add("filterBlockingMessageFileSetFromArray");

        // Send the config file to recieve to all recieving systems
        buffer.append(this.sendConfiguration(3));

        // If this is not a http type file path let's assume it is local, add it to xfer
        if (!config.getFilterBlockingMessageFile().startsWith("http://") && !config.getFilterBlockingMessageFile().startsWith("https://")) {
            filesToTransfer.add(config.getFilterBlockingMessageFile());
            buffer.append(this.transferFile(2));
        }
        else {
            // If the file was urlized then restart the service on the remote systems
            buffer.append(this.restartRemoteService());
        }

        buffer.append("</top>");

        this.sendRequest(buffer.toString(), this.resultKeys, passedDeliveryKeyLookupList, "Setting Block Message File");
    }



    public void setFilteringOptions(String deliveryKey) {
        ArrayList<String> deliveryList = new ArrayList<String>();
        deliveryList.add(deliveryKey);
        applyFilteringOptions(deliveryList);
    }
    public void applyFilteringOptions(Collection<String> passedDeliveryKeyLookupList) {
        StringBuffer buffer = new StringBuffer();

        this.resetLists();

        buffer.append("<top>");

        // Both authentication-related values are sent as returned. Parameters is cleared between
        // them so each set command gets exactly one argument.
        this.parameters.add(this.config.getFilterOverrideAuthentication());
        buffer.append(XmlCommandBuilder.buildXmlCommand(this.config, "filterOverrideAuthenticationSet", this.parameters));

        this.parameters.clear();
        this.parameters.add(this.config.getFilterBlockAnonymousUsers());
        buffer.append(XmlCommandBuilder.buildXmlCommand(this.config, "filterBlockAnonymousUsersSet", this.parameters));

        // Send the config file to recieve to all recieving systems
        this.parameters.clear();
        buffer.append(this.sendConfiguration(3));

        this.parameters.clear();
        // The reload comes after putConfiguration in the envelope, as in applySafeSearch.
        buffer.append(XmlCommandBuilder.buildXmlCommand(this.config, "sendFilterReloadCfg", this.parameters));

        buffer.append("</top>");

        this.sendRequest(buffer.toString(), this.resultKeys, passedDeliveryKeyLookupList, "Setting Filtering Options");
    }
}
