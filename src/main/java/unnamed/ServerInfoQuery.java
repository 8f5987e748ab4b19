/*
 * Queries arrays for server status and product version. Each query packs three no-argument
 * commands into one envelope, with one result key per command. The get methods return one array's
 * entry from the map that queueRequest builds.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;

import wc.cf.server.cfsCfgMaster;

/**
 * Queries server status and product version information from the arrays.
 */
public class ServerInfoQuery extends ConfigCommandBase {
    private static final String MODULE_NAME3 = "calCommon";

    /**
     * Returns null when the result map has no entry for this key.
     */
    public Map<String, Object> getServerStatus(String deliveryKey) {
        ArrayList<String> deliveryList = new ArrayList<String>();
        deliveryList.add(deliveryKey);
        return queryServerStatus(deliveryList).get(deliveryKey);
    }
    /**
     * Reads the error flag, the warning flag and the short status message from the configuration
     * object, under isError, isWarning and statusMessage.
     */
    public Map<String, Map<String, Object>> queryServerStatus(Collection<String> passedDeliveryKeyLookupList) {
        StringBuffer buffer = new StringBuffer();

        resetLists();
        buffer.append("<top>");
        buffer.append(XmlCommandBuilder.buildXmlCommand(this.config, "isServerInErrorCondition", this.parameters));
        this.resultKeys.add("isError");

        buffer.append(XmlCommandBuilder.buildXmlCommand(this.config, "isServerInWarningCondition", this.parameters));
        this.resultKeys.add("isWarning");

        buffer.append(XmlCommandBuilder.buildXmlCommand(this.config, "serverStatusShortGet", this.parameters));
        this.resultKeys.add("statusMessage");

        buffer.append("</top>");

        return queueRequest(buffer.toString(), this.resultKeys, passedDeliveryKeyLookupList, "Getting Server Status");
    }



    public Map<String, Object> getProductVersion(String deliveryKey) {
        ArrayList<String> deliveryList = new ArrayList<String>();
        deliveryList.add(deliveryKey);
        return queryProductVersion(deliveryList).get(deliveryKey);
    }
    /**
     * Reads the product, array version and build number from the license features object.
     * Parameters stays empty after resetLists, so all three calls take no arguments.
     */
    public Map<String, Map<String, Object>> queryProductVersion(Collection<String> passedDeliveryKeyLookupList) {
        StringBuffer buffer = new StringBuffer();

        resetLists();
        buffer.append("<top>");
        buffer.append(XmlCommandBuilder.buildXmlCommand(cfsCfgMaster.licenseFeatures, "productGet", this.parameters));
        this.resultKeys.add("product");

        buffer.append(XmlCommandBuilder.buildXmlCommand(cfsCfgMaster.licenseFeatures, "arrayVersionGet", this.parameters));
        this.resultKeys.add("version");

        buffer.append(XmlCommandBuilder.buildXmlCommand(cfsCfgMaster.licenseFeatures, "buildNumberGet", this.parameters));
        this.resultKeys.add("buildNumber");

        buffer.append("</top>");

        return queueRequest(buffer.toString(), this.resultKeys, passedDeliveryKeyLookupList, "Getting Product Version");
    }
}
