package unnamed;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import wc.utils.logging.logging;

/**
 * Extends the gai operation class to provide a capable modification operation.
 */
public class GroupUpdateOperation extends GaiOperation {

    // Canonical name of this class.
    private static final String className = "gaiOperationUpdate";

    // Field names and new values to place in the given groups and ids.
    private Map<String, String> fieldValues;

    /**
     * GroupUpdateOperation Default Constructor.
     *
     */
    public GroupUpdateOperation() {
        fieldValues = new HashMap<String, String>();
    }

    /**
     * Gai add field method.  Adds a new field name and value.
     *
     * @param field name of the field
     * @param value new value of the field
     */
    public void addField(String field, String value) {

        if( field == null || value == null )
            return;

        fieldValues.put(field, value);

        if( logging.getInstance().pminReady() ) {
           logging.getInstance().pmin(className, "deleteUser", "Added field(" + field + ") with value (" + value + ")");
        }
    }


    /**
     * Update Children.  Updates the direct ids of a given parent with the
     * forced fields, and with each non-unique field whose value in the child
     * still matches the parent's previous value.  The new values are taken
     * from the fieldValue member data.
     * @param parent Parent policy whose children need updating
     * @param nonUnique Previous parent values of the non-unique fields
     */
    public void fieldSet(String field, String value) {
        addField(field, value);
    }

    public void setProperty(String field, String value) {
        addField(field, value);
    }

    public void updateChildren(PolicyKey parent, HashMap<String, String> nonUnique) {
        // Starts from every requested field, then drops those that must not be copied blindly onto
        // children. The uid-style fields come back only through the non-unique match below, and
        // the email address is never passed down.
        HashMap<String, String> forcedFields = new HashMap<String, String>(fieldValues);
        forcedFields.remove("emailAddress");
        forcedFields.remove("filterUid");    
        forcedFields.remove("contentUid");   
        forcedFields.remove("thresholdUid");
        forcedFields.remove("displayCategoriesUid");
        forcedFields.remove("protocolUid");
        forcedFields.remove("name");

        // A rename of the parent reaches each child only as its parentName, never as the child's
        // own name.
        if( fieldValues.containsKey("name")) {
            forcedFields.put("parentName", fieldValues.get("name"));
        }

        if( logging.getInstance().pminReady() ) {
            logging.getInstance().pmin(className, "updateChildren", "FORCED CHILDREN FIELDS ("+forcedFields.toString()+")");
        }

        if( logging.getInstance().pminReady() ) {
            logging.getInstance().pmin(className, "updateChildren", "NON-UNIQUE CHILDREN FIELDS ("+nonUnique.toString()+")");
        }

        // Only the direct ids of this parent are visited; subgroups are handled separately by the
        // caller.
        Collection<PolicyKey> children = StaticRegistry.getInstance().getTable().getDirectIds(parent.getUid());

        for(PolicyKey child : children) {
            // Built fresh for each child, so a match found on one child never leaks into the next.
            HashMap<String, String> actualFieldValues = new HashMap<String, String>(fieldValues.size());

            if( forcedFields.size() > 0 )
                actualFieldValues.putAll(forcedFields);

            // A non-unique field is switched only when the child still holds the parent's old
            // value. A child that had its own value keeps it. Example: with a parent filterUid of
            // "7" changed to "9", a child on "7" gets "9" and a child on "3" stays on "3".
            if( nonUnique.size() > 0 ) {
                GaiRecord properties = child.toProperties();
                String       is      = null;
                String       have    = null;

                for(Map.Entry<String, String> e : nonUnique.entrySet() ) {

                    is = properties.get(e.getKey());

                    // A key absent from the child's properties is skipped rather than compared.
                    if( is != null ) {
                        have = e.getValue();

                        if( have.equals(is) ) {
                            if( logging.getInstance().pmedReady() ) {
                                logging.getInstance().pmed(className, "updateChildren", "ID ("+child.getName()+") has matching previous ("+e.getKey()+") policy of ("+have+") and needs to be switched to ("+fieldValues.get(e.getKey())+").");
                            }
                            // If the caller listed a key that is not in fieldValues, null is
                            // stored here as the new value.
                            actualFieldValues.put(e.getKey(), fieldValues.get(e.getKey()));
                        }
                    }
                }
            }

            // Children with nothing to change are neither updated nor marked as affected files.
            if( actualFieldValues.size() > 0 ) {
                if( applyFieldUpdates(child, actualFieldValues) ) {
                    if( logging.getInstance().pmedReady() ) {
                        logging.getInstance().pmed(className, "updateChildren", "Updated ("+child.getName()+") child with  ("+actualFieldValues.toString()+").");
                    }

                    addAffectedFile(child.getFileUid());
                }
            }
        }
    }

    /**
     * Implements the run operation for the Gai update operation.
     */
    @Override
    public boolean run() {

        return runOperation(true);
    }

    /**
     * Updates the listed groups and ids.  The affected files are written only
     * when updateFiles is true; the result of that write is returned, true otherwise.
     */
    public boolean runOperation(boolean updateFiles) {
        PolicyKey      node;
        HashMap<String, String>        parentValues;
        GaiRecord      properties;
        boolean        error;
        int            count;
        int            max;
        String         idName;
        Long           uid;
        HashMap<String, String> nonUniqueValues;


        // The result starts as true and stays true on the empty path and when files are not
        // written; only flushAffectedFiles can change it.
        error = true;

        // Verify we have something to modify fist.
        if( fieldValues.isEmpty() ) {
            if( logging.getInstance().pminReady() ) {
                logging.getInstance().pmin(className, "runOperation", "WARNING: Nothing to modify.");
            }
            error = true;
        } else {
            count      = 0;
            // The combined total of groups and ids scales progress over both loops. If both lists
            // are empty, neither loop runs, so the division by max never happens.
            max        = groupUids.size() + idNames.size();

            // Iterate and update all of the groups in the update list.
            for(Iterator iter = groupUids.iterator(); iter.hasNext(); ) {

                // Fetch the uid from the iterator and make sure the node exists.  If it doesn't, report error.
                uid  = (Long) iter.next();
                node = StaticRegistry.getInstance().getTable().findNodeById(uid);

                if( node == null ) {
                    if( logging.getInstance().perrReady() )
                        logging.getInstance().perr(className, "runOperation", "ERROR: Could not locate group ("+uid.longValue()+") to update.");

                } else {
                    properties = node.toProperties();
                    // A second toProperties call gives a separate row, so the removals below leave
                    // properties untouched.
                    nonUniqueValues = node.toProperties().getValues();

                    // Identity, location and per-entry fields are never treated as inherited
                    // values to compare against children.
                    nonUniqueValues.remove("name");
                    nonUniqueValues.remove("fullname");
                    nonUniqueValues.remove("uid");
                    nonUniqueValues.remove("parentName");
                    nonUniqueValues.remove("parentUid");
                    nonUniqueValues.remove("fileUid");
                    nonUniqueValues.remove("line");
                    nonUniqueValues.remove("emailAddress");
                    nonUniqueValues.remove("saveDirectory");
                    nonUniqueValues.remove("maxIdsUid");

                    // A uid field is kept for the child comparison only when this update changes
                    // it; otherwise the children are left alone on that field.
                    if (!fieldValues.containsKey("filterUid")) {
                        nonUniqueValues.remove("filterUid");    
                    }
                    if (!fieldValues.containsKey("contentUid")) {
                        nonUniqueValues.remove("contentUid");   
                    }
                    if (!fieldValues.containsKey("thresholdUid")) {
                        nonUniqueValues.remove("thresholdUid");
                    }
                    if (!fieldValues.containsKey("displayCategoriesUid")) {
                        nonUniqueValues.remove("displayCategoriesUid");
                    }
                    if (!fieldValues.containsKey("protocolUid")) {
                        nonUniqueValues.remove("protocolUid");
                    }
                    if( applyFieldUpdates(node, fieldValues )) {
                        // If have change, add the new file to the write files list.
                        addAffectedFile(node.getFileUid());
                    }

                    // This must run after the group's own update, but it compares children against
                    // nonUniqueValues, which was captured before the change.
                    updateChildren(node,nonUniqueValues);

                    // If has a name change as well, we need to update all sub-children groups.

                    if( fieldValues.containsKey("name")) {
                        parentValues = new HashMap<String, String>(1);
                        parentValues.put("parentName", fieldValues.get("name"));

                        Collection<PolicyKey> children = StaticRegistry.getInstance().getTable().getDirectSubgroups(node.getUid());
                        for(PolicyKey child : children) {
                            applyFieldUpdates(child, parentValues);
                        }
                    }
                }

                // The group and id loops together fill progress from 0 toward 90. For example,
                // with count 3 and max 4, 3*90/4 gives 67.
                super.progress = ((count++*90)/max);
            }

            // Now, we modify all of the IDs...
            for(Iterator iter = idNames.iterator(); iter.hasNext(); ) {

                idName = (String) iter.next();
	          	// The id is taken out of the table and is re-added after the update attempt,
	          	// whether or not the update succeeds.
	          	node = StaticRegistry.getInstance().getTable().removeByName(idName);
                if( node == null ) {
                    if( logging.getInstance().perrReady() )
                        logging.getInstance().perr(className, "runOperation", "ERROR: Could not locate id ("+idName+") to update.");
                } else {
                    if( logging.getInstance().pminReady() )
                        logging.getInstance().pmin(className, "runOperation", "Updating id("+idName+")");

                    if( applyFieldUpdates(node, fieldValues )) {
                        // Re-adding the id from its updated properties places it back in the table
                        // with its new values.
                        StaticRegistry.getInstance().addStatic(node.toProperties());
                        addAffectedFile(node.getFileUid());
                    } else {
                        StaticRegistry.getInstance().addStatic(node.toProperties());
                    }
                }

                super.progress = ((count++*90)/max);
            }

            // The 91 to 100 range is reserved for the file write.
            super.progress = (91);

            // Now, we should commit the file changes only if this function told
            // us to update the files.
            if( updateFiles ) {
                error = flushAffectedFiles();
            }
        }

        super.progress = (100);

        return error;
    }
}
