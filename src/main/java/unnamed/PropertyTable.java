package unnamed;

import wc.utils.utilProperties;

/**
 * Holds rows of value, default and key strings, where value is the resolved setting and may be
 * null until fillFromProperties runs.
 */
public class PropertyTable
{
   private static final String BROWSER_DATA = "browserData";
   private static final String LOOP_PREFIX = "LOOP";

   private static final int COLUMN_VALUE = 0;
   private static final int COLUMN_DEFAULT = 1;
   private static final int COLUMN_KEY = 2;
   private static final int COLUMN_FLAG = 3;

   private String propertiesPath = null;
   public String[][] rows = new String[0][0];

   /***********************************************************************************************
    * @param propsPath
    *           Path Of Properties File
    */
   public void setPropertiesPath(String propsPath)
   {
      this.propertiesPath = propsPath;
   }
   /***********************************************************************************************
    *  Fill empty row values from the property file, loop rows take their default
    */
   public void fillFromProperties()
   {
      String filename = "init";
      utilProperties brProps = null;

      // The properties file is opened before the loop, so a row count of zero still opens and
      // closes it.
      brProps = new utilProperties(this.getPropertiesPath());
      for (int i = 0; i < this.getRowCount(); i++)
      {
         // Only null values get filled, so a value set beforehand survives, and an empty string
         // counts as set.
         if (this.getValue(i) == null)
         {
            // Loop rows never read the file; they copy their default, which setLoopMarkers makes
            // the loop prefix.
            if (this.isLoop(i))
            {
               this.setValue(i, this.getDefault(i));
            } else
            {
               // The row key is the property name and the row default is what is used when the
               // file lacks that key.
               this.setValue(i, brProps.getString(this.getKey(i), this.getDefault(i)));
            }
         }
      }
      // brProps was assigned just above, so this test is always true once the constructor returns.
      if (brProps != null)
      {
         brProps.close();
      }
   }
   /***********************************************************************************************
    * @return Path Of The Properties File
    */
   public String getPropertiesPath()
   {
      return propertiesPath;
   }

   /***********************************************************************************************
    * @return Row Count
    */
   public int getRowCount()
   {
      return rows.length;
   }
   /***********************************************************************************************
    * Allocate Required Number of Rows Default Empty
    * @param numRows
    *           Number Of Rows to allocate
    */
   public void allocateRows(int numRows)
   {
      // Each row gets three cells (value, default, key), so COLUMN_FLAG (3) is out of range and
      // any access through it throws ArrayIndexOutOfBoundsException.
      rows = new String[numRows][3]; // value, default, key
      for (int row = 0; row < rows.length; row++)
         for (int col = 0; col < rows[row].length; col++)
         {
            rows[row][col] = null;
         }
   }
   /***********************************************************************************************
    * Set Row Value
    * 
    * @param row
    *           Row Number
    * @param value
    *           Value
    */
   public void setValue(int row, String value)
   {
      rows[row][COLUMN_VALUE] = value;
   } // setValue
   /***********************************************************************************************
    * 
    * @param row
    *           Row Number
    * @return Row Value ,Can be Null
    */
   public String getValue(int row)
   {
      return rows[row][COLUMN_VALUE];
   } // getValue
   /***********************************************************************************************
    * Set Default Row Value
    * 
    * @param row
    *           Row Number
    * @param value
    *           Value
    */
   public void setDefault(int row, String value)
   {
      rows[row][COLUMN_DEFAULT] = value;
   } // setDefault
   /***********************************************************************************************
    * 
    * @param row
    *           Row Number
    * @return Row Default ,Can be Null
    */
   public String getDefault(int row)
   {
      return rows[row][COLUMN_DEFAULT];
   } // getDefault
   /***********************************************************************************************
    * Set Key Name
    * 
    * @param row
    *           Row Number
    * @param value
    *           Value
    */
   public void setKey(int row, String value)
   {
      rows[row][COLUMN_KEY] = value;
   } // setKey
   /***********************************************************************************************
    * 
    * @param row
    *           Row Number
    * @return Row Key Name
    */
   public String getKey(int row)
   {
      return rows[row][COLUMN_KEY];
   } // getKey
   /***********************************************************************************************
    * Get Global Loop Marker Prefix
    * 
    * @return Loop Prefix
    */
   public String getLoopPrefix()
   {
      return LOOP_PREFIX;
   }
   /***********************************************************************************************
    * Set Loop Marker
    * 
    * @param row
    *           Row Number
    */
   public void setLoopMarkers(int row)
   {
      // Key and default both become the prefix, so isLoop is true and fillFromProperties copies
      // "LOOP" into the value.
      setKey(row, getLoopPrefix());
      setDefault(row, getLoopPrefix());
   }
   /***********************************************************************************************
    * @param row
    *           Row Number
    * @return True If Row Key is a Loop Marker
    */
   public boolean isLoop(int row)
   {
      // ===========================================================================================
      boolean result = false;

      // ===========================================================================================
      if (getKey(row).startsWith(getLoopPrefix()))
      {
         result = true;
      }
      // ===========================================================================================
      return result;
   }
   /***********************************************************************************************
    * Compute Index
    * 
    * @param start
    *           Offset Start
    * @param offset
    *           Offset To Compute Index
    * @return New Index
    */
   public int computeIndex(int start, int offset)
   {
      // Returns start plus twice offset, so start 5 and offset 3 give 11. Large inputs can
      // overflow int silently.
      return start + offset * 2;
   }
   /***********************************************************************************************
    * Just a place holder name
    * 
    * @param arg
    *           Argument
    * @return Return the Same Integer
    */
   public int identity(int arg)
   {
      return arg;
   }

   /*
    * The screens name the properties path, the row allocation, the load and the value lookup
    * under these names too.
    */
   public void setPropertiesPath(int numRows) { allocateRows(numRows); }
   public void endPosition(int numRows) { allocateRows(numRows); }
   public void setBundle(String propsPath) { setPropertiesPath(propsPath); }
   public void setBundleName(String propsPath) { setPropertiesPath(propsPath); }
   public void setPropertyFile(String propsPath) { setPropertiesPath(propsPath); }
   public void fillFromProperties(String propsPath) { setPropertiesPath(propsPath); }
   public void loadLabels() { fillFromProperties(); }
   public String getText(int row) { return getValue(row); }

} // class PropertyTable
