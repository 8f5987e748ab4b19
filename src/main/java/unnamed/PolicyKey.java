package unnamed;

import org.json.JSONObject;

/**
 * Container class for the policy data information.
 * identified by an ID. (the name)
 */
public final class PolicyKey implements Comparable {

    // Canonical name of this class.
    private final static String className = "gaiStaticData";

    // The name of the ID this policy entry is for
    private String name;

    // Fullname of the ID for this policy entry
    private String fullname;

    // Each filterUid, contentUid, thresholdUid, displayCategoriesUid, maxIdsUid,
    //    protocolUid, emailAddress and saveDirectory holds a string, or null
    //    when it is set to "Default".
    private String filterUid;
    /**
     * Each field is stored as null for "Default", and its getter returns "Default" for null.
     * Setting "Default" and reading it back gives the same string.
     */
    private String contentUid;
    private String thresholdUid;
    private String displayCategoriesUid;
    private String maxIdsUid;
    private String protocolUid;
    private String emailAddress;
    private String saveDirectory;

    // Uids stored in this long, counted from the most significant bit:
    // uid (16 bits), parentUid (16 bits), fileUid (8 bits), line (12 bits).
    // The lowest 12 bits are unused.
    private long packedIds;

    // True if the ID is an active policy holder. False if inactive.
    private boolean active;

    // True if the entry is locked.
    private boolean locked;

    // The constructor
    public PolicyKey(String name, long packedId) {
        // Set our name member
        this.name = name;

        // Initialize our uid fields
        this.filterUid = null;
        this.contentUid = null;
        this.thresholdUid = null;
        this.displayCategoriesUid = null;
        this.maxIdsUid = null;
        this.protocolUid = null;
        this.emailAddress = null;
        this.saveDirectory = null;

        // The packed uids for the name
        this.packedIds = packedId;

        // Set the active and locked flags
        this.active = true;
        this.locked = false;
    }

    // Reads count bits starting at bit offset start, where offset 0 is the
    // most significant bit.
    public long getBits(int start, int count) {
        // Shifting left drops the higher bits and the unsigned right shift drops the lower ones.
        // Example: getBits(32,8) returns bits 32 to 39 as 0 to 255.
        return ((packedIds << start) >>> (64 - count));
    }

    // Writes the low count bits of data at the same position, keeping the other bits.
    public void setBits(int start, int count, long data) {
        // The mask keeps the bits above start and below start+count, and the data is trimmed to
        // count bits, then shifted into place. The start==0 case avoids a shift by 64, which Java
        // treats as a shift by 0. Example: setBits(16,16,5) writes 5 into bits 16 to 31.
        packedIds = (  (packedIds &
                        ( ( (start == 0) ? 0L : (0xFFFFFFFFFFFFFFFFL << (64 - start)  ) )
                           |
                          ( (0xFFFFFFFFFFFFFFFFL >>> (count + start)) )
                        )
                       )
                       |
                       ( ( ((data << (64 - count))                        >>> (64 - count ) )  << (64 - start - count ) )
                       )
                    );
    }


    // A to String representation of a key entry.
    @Override
    public String toString() {
      StringBuffer sb = new StringBuffer();

      sb.append(name);
      sb.append("("+packedIds+")");
      sb.append("[");
      sb.append(getUid());
      sb.append(",");
      sb.append(getParentUid());
      sb.append(",");
      sb.append(getFileUid());
      sb.append(",");
      sb.append(getLine());
      sb.append(",");

      sb.append(getFilterUid());
      sb.append(",");
      sb.append(getContentUid());
      sb.append(",");
      sb.append(getThresholdUid());
      sb.append(",");
      sb.append(getDisplayCategoriesUid());
      sb.append(",");
      sb.append(getMaxIdsUid());
      sb.append(",");
      sb.append(getProtocolUid());
      sb.append(",");
      sb.append(getEmailAddress());
      sb.append(",");
      sb.append(getSaveDirectory());


      sb.append("]");

      return sb.toString();
    }

    /**
     * PolicyKey describe method.  Adds the entry name to the name so it is not
     * confused with other policy entries.
     *
     * @return String describing the name of this entry.
     */
    public String describe(int defaultuid) {
        StringBuffer retval = new StringBuffer();

        // Entries with a uid are shown with the given number, and entries without one are shown
        // with their fullname.
        if( getUid() > 0 ) {
            retval.append(name);
            retval.append(" (");
            retval.append(defaultuid);
            retval.append(")");
        } else {
            retval.append(describeFor(name));
        }

        return retval.toString();
    }

    /**
     * PolicyKey describeFor method.  Adds and formats the entry name with a given
     * name
     *
     * @return String describing the name of this entry.
     */
    public String describeFor(String alternativeName) {
        StringBuffer retval = new StringBuffer();

        // A fullname of "-" counts the same as having no fullname.
        if( fullname == null || fullname.equals("-")) {
            retval.append(alternativeName);
        } else {
            retval.append(fullname);
            retval.append(" (");
            retval.append(alternativeName);
            retval.append(")");
        }

        return retval.toString();
    }

    /**
     * Normal Comparable interface fro the object (using name)
     * to compare this name to another ID entries name.
     */
    @Override
    public int compareTo(Object obj) {
        int retval;

        if (obj instanceof PolicyKey) {
            retval = this.name.compareTo(((PolicyKey) obj).getName());
        } else {
            // Any non-PolicyKey sorts before this entry. compareTo is not symmetric for mixed
            // types.
            retval = -1;
        }

        return retval;
    }

    /**
     * Converts this PolicyKey to Property values.
     */
    public GaiRecord toProperties() {
        // Every uid field is written through its getter, so a null is written as "Default". The
        // packed numbers are written as decimal strings.
        GaiRecord retval = new GaiRecord();

        // These fields are not really properties but we create a properties
        // set from this data anyway.

        retval.put("fileUid",                "" + getFileUid());
        retval.put("line",                 "" + getLine());
        retval.put("name",                    name);
        retval.put("uid",                    "" + getUid() );
        retval.put("parentUid",              "" + getParentUid() );
        retval.put("fullname",              fullname);
        retval.put("filterUid",              getFilterUid());
        retval.put("contentUid",             getContentUid());
        retval.put("thresholdUid",           getThresholdUid());
        retval.put("displayCategoriesUid",   getDisplayCategoriesUid());
        retval.put("maxIdsUid",              getMaxIdsUid());
        retval.put("protocolUid",            getProtocolUid());
        retval.put("emailAddress",           getEmailAddress());
        retval.put("saveDirectory",          getSaveDirectory());

        return retval;
    }

    /**
     * Converts this policy key into a JSONObject.  Gai
     */
    public JSONObject toJson() {
        JSONObject retval = new JSONObject();

        try {
            retval.put("idname",            name);
            retval.put("uid",               getUid());
            retval.put("fullname",          fullname);

            retval.put("emailAddress",      getEmailAddress());
            retval.put("saveDirectory",     getSaveDirectory());

            retval.put("policyBlockProtocol",     getProtocolUid());
            retval.put("policyBlockCategories",   getFilterUid());
            retval.put("policyBlockContent",      getContentUid());
            retval.put("policyAbuseThreshold",    getThresholdUid());
            retval.put("policyDisplayCategories", getDisplayCategoriesUid());
            retval.put("policyMaximumIds",        getMaxIdsUid());
        } catch  (Exception ex) {}

        return retval;
    }

    public void setName(String name)                   { this.name = name;          }
    public void setFullname(String fullname)           { this.fullname = fullname;  }
    /**
     * Layout: uid at bits 0 to 15, parentUid at 16 to 31, fileUid at 32 to 39, line at 40 to 51.
     * Values wider than these are truncated, for example setUid(0x10001) stores 1.
     */
    public void setUid(long uid)                       { setBits(0, 16, uid );}
    public void setParentUid(long uid)                 { setBits(16,16, uid );}
    public void setFileUid(long uid)                   { setBits(32, 8, uid );}
    public void setLine(long line)                     { setBits(40,12, line );}
    public void setPackedIds(long pack)                {    packedIds = pack;  }
    public void setActive(boolean active)              { this.active = active;      }
    public void setLocked(boolean fLocked)             { this.locked = fLocked;     }

    public void setFilterUid(String filterUid)                           { this.filterUid = ((filterUid != null) && filterUid.equals("Default") ? null : filterUid);
                                                                         }
    public void setContentUid(String contentUid)                         { this.contentUid = ((contentUid != null) && contentUid.equals("Default") ? null : contentUid);
                                                                         }
    public void setThresholdUid(String thresholdUid)                     { this.thresholdUid = ((thresholdUid != null) && thresholdUid.equals("Default") ? null : thresholdUid);
                                                                         }
    public void setDisplayCategoriesUid(String displayCategoriesUid)     { this.displayCategoriesUid = ((displayCategoriesUid != null) && displayCategoriesUid.equals("Default") ? null : displayCategoriesUid);
                                                                         }
    public void setMaxIdsUid(String maxIdsUid)                           { this.maxIdsUid = ((maxIdsUid != null) && maxIdsUid.equals("Default") ? null : maxIdsUid);
                                                                         }
    public void setProtocolUid(String protocolUid)                       { this.protocolUid = ((protocolUid != null) && protocolUid.equals("Default") ? null : protocolUid);
                                                                         }
    public void setEmailAddress(String emailAddress)           { this.emailAddress = ((emailAddress != null) && emailAddress.equals("Default") ? null : emailAddress);
                                                               }

    public void setSaveDirectory(String saveDirectory)         { this.saveDirectory = ((saveDirectory != null) && saveDirectory.equals("Default") ? null : saveDirectory);
                                                               }

    public String  getName()                  { return name;  }
    public String  getFullname()              { return fullname;  }

    public long getUid()                      { return getBits(0,16); }
    public long getParentUid()                { return getBits(16, 16); }
    public long getFileUid()                  { return getBits(32, 8); }
    public long getLine()                     { return getBits(40, 12); }
    public long getPackedIds()                { return packedIds; }

    public String getFilterUid()              { return (filterUid != null ? filterUid : "Default");}

    public String getContentUid()             { return (contentUid != null ? contentUid : "Default");}

    public String getThresholdUid()           { return (thresholdUid != null ? thresholdUid : "Default"); }

    public String getDisplayCategoriesUid()   { return (displayCategoriesUid != null ? displayCategoriesUid : "Default");}

    public String getMaxIdsUid()              { return (maxIdsUid != null ? maxIdsUid : "Default");}

    public String getProtocolUid()            { return (protocolUid != null ? protocolUid : "Default");}

    public String getEmailAddress()           { return (emailAddress != null ? emailAddress : "Default");}

    public String getSaveDirectory()          { return (saveDirectory != null ? saveDirectory : "Default");}

    /**
     * A uid of 0 means the entry has no uid.
     */
    public boolean hasUid()                   { return getUid() > 0; }

    public boolean isActive()                 { return active; }

    public boolean isLocked()                 { return locked; }

    // The same fields under the names the group screens (jal) call.
    public String nameGet()                   { return getName(); }
    public String fullnameGet()               { return getFullname(); }
    public long uidGet()                      { return getUid(); }
    public long parentUidGet()                { return getParentUid(); }
    public String filterUidGet()              { return getFilterUid(); }
    public String contentUidGet()             { return getContentUid(); }
    public String thresholdUidGet()           { return getThresholdUid(); }
    public String displayCategoriesUidGet()   { return getDisplayCategoriesUid(); }
    public String maxIdsUidGet()              { return getMaxIdsUid(); }
    public String protocolUidGet()            { return getProtocolUid(); }
    public String emailAddressGet()           { return getEmailAddress(); }
    public String saveDirectoryGet()          { return getSaveDirectory(); }
    /** the suggestion the ID search shows for this entry (its full name with the given name) */
    public String suggestionFor(String alternativeName) { return describeFor(alternativeName); }
}
