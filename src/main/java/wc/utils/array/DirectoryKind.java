package wc.utils.array;

import java.io.File;
import java.io.FileFilter;

import wc.utils.utilProductPaths;

/**
 * The configuration directories that array synchronisation clears and refills, with the filter
 * of the files each holds.
 */
  public enum DirectoryKind {
    /**
     * The trailing comma before the semicolon is allowed and adds no constant.
     */
    GAI, CATEGORIES, CUSTOMCATEGORIES,;
    /**
     * Each constant maps to one utilProductPaths directory; null comes back only for a constant
     * with no case here.
     */
    public final String getDirectory() {
      String dir = null;
      switch (this) {
        case GAI:
          dir = utilProductPaths.getGaiDirectory();
          break;
        case CATEGORIES:
          dir = utilProductPaths.getCategoriesDirectory();
          break;
        case CUSTOMCATEGORIES:
          dir = utilProductPaths.getCustomCategoriesDirectory();
          break;
      }
      return dir;
    }

    public final FileFilter getFileFilter() {
      FileFilter ret = null;
      switch (this) {
        case GAI:
          ret = new FileFilter() {
            @Override
            public boolean accept(File pathname) {
              // Case-sensitive: "GAI1.cfg" and "gai1.CFG" are not accepted. Only the name is
              // tested, so a directory with such a name passes.
              return (pathname.getName().endsWith(".cfg") && pathname.getName().startsWith("gai"));
            }

            @Override
            public String toString() {
              return "gai*.cfg";
            }
          };
          break;
        case CATEGORIES:
        case CUSTOMCATEGORIES:
        // CATEGORIES and CUSTOMCATEGORIES take every name ending in ".cfg", as does any constant
        // added later.
        default:
          ret = new FileFilter() {
            @Override
            public boolean accept(File pathname) {
              return (pathname.getName().endsWith(".cfg"));
            }

            @Override
            public String toString() {
              return "*.cfg";
            }
          };
      }
      return ret;
    }
}
