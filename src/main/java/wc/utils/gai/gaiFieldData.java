/*
 * Holds the metadata of one field: its name, description, position, default value and optional
 * flag. Instances sort by position through compareTo, so a sorted collection of them follows field
 * order. The String overloads of the position and optional setters turn text values into typed
 * ones before storing them.
 */
package wc.utils.gai;

import unnamed.DateFormatter2;

public final class gaiFieldData implements Comparable {
         private static final String CURRENT_CLASS_NAME = "gaiFieldData";

         private String fieldName;
         private String fieldDescription;
         private int fieldPosition;
         private String fieldDefault;
         private boolean fieldOptional;

         public gaiFieldData() {
                // A new field starts with empty name and description, position -1, no default and
                // not optional.
                this("", "", -1,
                    null, false);
         }

         public gaiFieldData(String name, String description, int position,
             String defaultValue, boolean optional) {

            fieldName = name;
            fieldDescription = description;
            fieldPosition = position;
            fieldDefault = defaultValue;
            fieldOptional = optional;
         }

         /**
          * Only position, name and description appear; for example, position 2 and name "id" give
          * "Position (2), Name (id), Description (...)".
          */
         public String toString() {
            StringBuffer content = new StringBuffer();

            content.append("Position (");
            content.append(fieldPosition);
            content.append("), Name (");
            content.append(fieldName);
            content.append("), Description (");
            content.append(fieldDescription);
            content.append(")");

            return content.toString();
         }

         /**
          * Orders by position alone, so two fields with equal positions compare as 0 even when
          * their names differ. With this at position 3, another at 5 gives -1 and another at 2
          * gives 1. Any argument that is not a gaiFieldData, null included, gives -1.
          */
         public int compareTo(Object o) {
            int comparisonResult = -1;

            gaiFieldData field;

            if (o instanceof gaiFieldData) {
               field = (gaiFieldData)o;

               if (field.fieldPositionGet() < fieldPosition) {
                  comparisonResult = 1;
               }
               else if (field.fieldPositionGet() > fieldPosition) {
                  comparisonResult = -1;
               }   // 0, equals
               else {
                  comparisonResult = 0;
               }
            }

            return comparisonResult;
         }  // compareTo

         public void fieldNameSet(String value) {
            fieldName = value;
         }

         public void fieldDescriptionSet(String value) {
            fieldDescription = value;
         }

         public void fieldPositionSet(int value) {
            fieldPosition = value;
         }

         public void fieldPositionSet(String value) {
            // -1 here is the same value the no-argument constructor uses for an unset position.
            fieldPositionSet(DateFormatter2.parseInt(-1, value));
         }

         public void fieldDefaultSet(String value) {
            fieldDefault = value;
         }

         public void fieldOptionalSet(boolean value) {
            fieldOptional = value;
         }

         public void fieldOptionalSet(String optional) {
            // Only "true", in any letter case, sets the flag; any other text clears it, and a null
            // argument throws NullPointerException.
            fieldOptionalSet(optional.equalsIgnoreCase("true"));
         }

         public String fieldNameGet() {
            return(fieldName);
         }

         public String fieldDescriptionGet() {
            return(fieldDescription);
         }

         public int fieldPositionGet() {
            return(fieldPosition);
         }

         public String fieldDefaultGet() {
            return(fieldDefault);
         }

         public boolean fieldOptionalGet() {
            return(fieldOptional);
         }
      }
