/*
 * Holds one match result: the category index, rank and list type, plus the domain and path of the
 * entry that matched, each with its own accessors. toJSON flattens the result into four keys,
 * joining domain and path into a single entry string.
 */
package wc.utils.list.exp;

import org.json.JSONException;
import org.json.JSONObject;

public class MatchInfo
{
   // private members
   private int    categoryIndex;
   private int    rank;
   private int    listType;
   private String matchedDomain;
   private String matchedPath;
   
   
   public MatchInfo()
   {
      // Default marks the result as unset, with -1 for all three numbers and empty domain and
      // path.
      this(-1, -1, -1, "", "");
   }
   
   
   public MatchInfo(int categoryIndex, int rank, int listType, String matchedDomain, String matchedPath)
   {
      this.categoryIndex = categoryIndex;
      this.rank          = rank;
      this.listType      = listType;
      this.matchedDomain = matchedDomain;
      this.matchedPath   = matchedPath;
   }
   
   
   public void categoryIndexSet(int categoryIndex)
   {
      this.categoryIndex = categoryIndex;
   }
   
   
   public void rankSet(int rank)
   {
      this.rank = rank;
   }
   
   
   public void listTypeSet(int listType)
   {
      this.listType = listType;
   }
   
   
   public void matchedDomainSet(String matchedDomain)
   {
      this.matchedDomain = matchedDomain;
   }
   
   
   public void matchedPath(String matchedPath)
   {
      this.matchedPath = matchedPath;
   }
   
   
   public int categoryIndexGet()
   {
      return categoryIndex;
   }
   
   
   public int rankGet()
   {
      return rank;
   }
   
   
   public int listTypeGet()
   {
      return listType;
   }
   
   
   public String matchedDomainGet()
   {
      return matchedDomain;
   }
   
   
   public String matchedPathGet()
   {
      return matchedPath;
   }
   
   
   public JSONObject toJSON() 
      throws JSONException
   {
      JSONObject result = new JSONObject();

      result.put("categoryIndex", categoryIndex);
      result.put("rank", rank);
      // The key is the lowercase listtype, unlike camel-case categoryIndex, so readers of this
      // JSON must use that exact spelling.
      result.put("listtype", listType);
      // Domain and path are joined with no separator: domain example.com and path /a give
      // example.com/a, so any slash must already be in the path.
      result.put("matchedEntry", matchedDomain + matchedPath);

      return result;
   }
}
