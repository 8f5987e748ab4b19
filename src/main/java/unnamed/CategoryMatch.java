/*
 * Pairs a Category with an optional range of two UrlPattern keys, so that matches can be ordered
 * and used as hash keys. The single-argument constructor, or of, builds a match with no patterns
 * and hasRange false. The three-argument one requires the first pattern and the category, and sets
 * hasRange true. equals and hashCode both use the two patterns, hasRange and the category uid.
 * compareTo puts range-less matches before ranged ones, system categories first within each kind,
 * and then orders by the first and then the second pattern.
 */
package unnamed;

public class CategoryMatch implements Comparable<CategoryMatch>
{
   public UrlPattern firstKey;
   public UrlPattern secondKey;
   public Category category;
   /**
    * True only when the match was built by the three-argument constructor; equals, hashCode and
    * compareTo all branch on it.
    */
   private boolean hasRange;

   public static CategoryMatch of(Category cat)
   {
      return new CategoryMatch(cat);
   }

   public CategoryMatch(Category category)
   {
      this.category = category;
      this.hasRange = false;
   }

   public CategoryMatch(UrlPattern firstKey, Category category, UrlPattern secondKey)
   {
      if (null != firstKey && null != category)
      {
         this.firstKey = firstKey;
         this.category = category;
         this.secondKey = secondKey;
         this.hasRange = true;
      } else
      {
         throw new NullPointerException();
      }
   }

   public Category getCategory()
   {
      return category;
   }



   @Override
   public boolean equals(Object obj)
   {
      if (obj == null)
      {
         return false;
      }
      if (getClass() != obj.getClass())
      {
         return false;
      }
      final CategoryMatch other = (CategoryMatch)obj;
      if (this.firstKey != other.firstKey
       && (this.firstKey == null || ! this.firstKey.equals(other.firstKey)))
      {
         return false;
      }
      if (this.secondKey != other.secondKey
       && (this.secondKey == null || ! this.secondKey.equals(other.secondKey)))
      {
         return false;
      }
      // Categories are compared by uid alone, so two Category objects with the same uid but other
      // differing fields give equal matches.
      if (this.getCategory().uid != other.getCategory().getUid())
      {
         return false;
      }
      if (this.hasRange != other.hasRange)
      {
         return false;
      }
      return true;
   }

   @Override
   public int hashCode()
   {
      int hash = 7;
      hash = 31 * hash + (this.firstKey != null ? this.firstKey.hashCode() : 0);
      hash = 31 * hash + (this.secondKey != null ? this.secondKey.hashCode() : 0);
      hash = 31 * hash + (this.hasRange ? 1 : 0);
      hash = 31 * hash + getCategory().getUid();
      return hash;
   }

   @Override
   public String toString()
   {
      return "{" + firstKey + ":"+ getCategory().getUid()+","+getCategory().getName()+"}";
   }

   @Override
   public int compareTo(final CategoryMatch k)
   {
      // Example: a match built with of(cat), compared against one built with (p1, cat, p2), gets
      // -1 here, so range-less matches sort first.
      if (this.hasRange && !k.hasRange)
      {
         return 1;
      }
      else if (!this.hasRange && k.hasRange)
      {
         return -1;
      }
      if (null == this.getCategory())
      {
         return -1;
      }
      if (this.getCategory().systemCategory)
      {
         return k.getCategory().systemCategory ? 0 : -1;
      }
      if (k.getCategory().systemCategory)
      {
         return 1;
      }
      // Keys without a range have no patterns, so two non-system keys of that kind compare as
      // equal. A null second pattern sorts before a non-null one.
      if (!this.hasRange)
      {
         return 0;
      }
      // Worked case: with equal first keys and second keys null versus p2, ret becomes -1 and the
      // method returns -1. Any negative ret falls through to the final return, so results are only
      // ever -1, 0 or 1.
      int ret = this.firstKey.compareTo(k.firstKey);
      if (ret > 0)
      {
         return 1;
      }
      else if (ret == 0)
      {
         ret = this.secondKey == k.secondKey ? 0
             : this.secondKey == null ? -1
             : k.secondKey == null ? 1
             : this.secondKey.compareTo(k.secondKey);
         if (ret > 0)
         {
            return 1;
         }
         else if (ret == 0)
         {
            return 0;
         }
      }
      return -1;
   }
}
