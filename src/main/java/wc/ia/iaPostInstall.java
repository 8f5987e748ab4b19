/*
 * Post-install step that takes an install directory and a product directory name from the
 * installer. It resets the product paths with them and creates the plugin directory under the
 * resulting database path.
 */
package wc.ia;

import unnamed.FileUtils;

import wc.utils.utilProductPaths;

public class iaPostInstall
{
    private static final String CURRENT_CLASS_NAME = "iaPostInstall";

    public static void main(String args[])
    {
        /* Sample args from installer
         *   arg1 - /opt/cyblock
         *   arg2 - cyblock
         */

        System.out.println("------------------------------------------------------------");

        // Any count other than two only prints an error; main still returns normally and creates
        // no directories.
        if(args.length != 2)
        {
            System.out.println("\tERROR: Invalid arguments! (" + args.length + ")");
        }
        else
        {
            String appDir = args[0];
            String iaDir = args[1];

            System.out.println("\tUser install dir: " + appDir);
            System.out.println("\tProduct dir: " + iaDir);

            // Set all directories and reusable folder/file paths.
            utilProductPaths.reset(appDir, iaDir);
            
            // The plugin path depends on the reset call above, so that call must come first.
            String path = utilProductPaths.createDbPath("plugin");
            FileUtils.makeDirectories(path);
        }

        System.out.println("------------------------------------------------------------");
    }
}
