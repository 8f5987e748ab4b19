/*
 * Replaces category data on arrays. One envelope clears the remote categories and custom
 * categories directories, then transfers the local contents of both plus the classification policy
 * file. A second path transfers only the URL customization database. Both send through
 * sendRequestWithCallback with an AsyncOutputLogger, so results go to that listener rather than
 * being returned.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Collection;

import wc.utils.array.arrayJettyUtilities;
import wc.utils.list.UrlCustomizationManager;
import wc.utils.utilProductPaths;

/**
 * Class provides functionality for pushing configuration settings to the arrays
 * with this class dealing specifically with Category Settings: it replaces the
 * category and custom category files and the native URL list on the arrays.
 */
public class CategoryConfiguration extends ConfigCommandBase {
    private static final String MODULE_NAME2 = "calCategories";

    public void updateCategory(String deliveryKey) {
        ArrayList<String> deliveryList = new ArrayList<String>();
        deliveryList.add(deliveryKey);
        updateCategories(deliveryList);
    }
    public void updateCategories(Collection<String> passedDeliveryKeyLookupList) {
        StringBuffer buffer = new StringBuffer();

        this.resetLists();

        buffer.append("<top>");

        // Clear out the category directory
        this.parameters.clear();
        // Both directory-clearing commands are written into the envelope before the single
        // transfer command at the end. Each adds its own result key ahead of transferFile.
        this.parameters.add(wc.utils.array.DirectoryKind.CATEGORIES);
        buffer.append(XmlCommandBuilder.buildStaticXmlCommand("wc.utils.array.arrayJettyUtilities", "removeDirectoryContents", this.parameters));
        this.resultKeys.add("categoriesDirectoryClear");

        // Add the category files to transfer
        FileUtils fileUtils = new FileUtils();
        String categoriesDir = utilProductPaths.getCategoriesDirectory();
        fileUtils.getFilesInDirectory(categoriesDir);
        for (String fileName : fileUtils.fileNames)
            this.filesToTransfer.add(utilProductPaths.createPath(categoriesDir, fileName));


        // Add the classifications policy file
        this.filesToTransfer.add(ClassificationPolicyIo.POLICY_FILE_PATH);

        // Clear out the custom category directory
        this.parameters.clear();
        this.parameters.add(wc.utils.array.DirectoryKind.CUSTOMCATEGORIES);
        buffer.append(XmlCommandBuilder.buildStaticXmlCommand("wc.utils.array.arrayJettyUtilities", "removeDirectoryContents", this.parameters));
        this.resultKeys.add("customCategoriesDirectoryClear");
        String customCatDir = utilProductPaths.getCustomCategoriesDirectory();
        fileUtils.getFilesInDirectory(customCatDir);
        for (String fileName : fileUtils.fileNames)
            this.filesToTransfer.add(utilProductPaths.createPath(customCatDir, fileName));

        // Every file gathered above, from both directories and the policy file, goes out in this
        // one transfer with option 2. The set is empty afterwards.
        buffer.append(this.transferFile(2));

        buffer.append("</top>");

        this.sendRequestWithCallback(buffer.toString(), this.resultKeys, passedDeliveryKeyLookupList, new AsyncOutputLogger(), "Updating Category Modifications");
    }



    public void updateNativeListItem(String deliveryKey) {
        ArrayList<String> deliveryList = new ArrayList<String>();
        deliveryList.add(deliveryKey);
        updateNativeList(deliveryList);
    }
    public void updateNativeList(Collection<String> passedDeliveryKeyLookupList) {
        StringBuffer buffer = new StringBuffer();

        this.resetLists();

        buffer.append("<top>");

        // Add the URL file to Transfer
        this.filesToTransfer.add(UrlCustomizationManager.dbPath);
        buffer.append(this.transferFile(2));

        buffer.append("</top>");

        this.sendRequestWithCallback(buffer.toString(), this.resultKeys, passedDeliveryKeyLookupList, new AsyncOutputLogger(), "Updating Category Modifications for native List");
    }
}
