/*
 * Mutable record for one list's name, age, date as a long and URL count, filled by the
 * four-argument constructor or one field at a time through the ...Set methods.
 */
package wc.utils.list.exp;

public class ListInfo
{
   // private members
   private String listName;
   private int    listAge;
   private long   listDate;
   private int    urlCount;
   
   
   public ListInfo()
   {
      // A default-built record has an empty name and zero for age, date and count.
      this("", 0, 0, 0);
   }
   
   
   public ListInfo(String listName, int listAge, long listDate, int urlCount)
   {
      this.listName = listName;
      this.listAge  = listAge;
      this.listDate = listDate;
      this.urlCount = urlCount;
   }
   
   
   public void listNameSet(String listName)
   {
      this.listName = listName;
   }
   
   
   public void listAgeSet(int listAge)
   {
      this.listAge = listAge;
   }
   
   
   public void listDateSet(long listDate)
   {
      this.listDate = listDate;
   }
   
   
   public void urlCountSet(int urlCount)
   {
      this.urlCount = urlCount;
   }
   
   
   public String listNameGet()
   {
      return listName;
   }
   
   
   public int listAgeGet()
   {
      return listAge;
   }
   
   
   public long listDateGet()
   {
      return listDate;
   }
   
   
   public int urlCountGet()
   {
      return urlCount;
   }
}
