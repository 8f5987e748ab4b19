/*
 * Holds the block-web-content policy: blocked content types and file extensions are kept as fields
 * of the parent policyData, and three exception sets live only in this class. Callers fill it
 * through setBlockedContent, setBlockAllValues or the exception adders. They then query it with
 * isContentTypeBlocked and isExtensionBlocked, each of which first lets an exempt category pass
 * and then returns false when no fields are set. toXmlSpecific writes only the exception sets, and
 * the reset methods clear fields without touching any exception set.
 */
package wc.utils.policy;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.TreeSet;

import unnamed.BlockedContentConfig;
import unnamed.DateFormatter2;
import unnamed.StringUtil;

import wc.utils.logging.logging;
import wc.utils.utilBlockedContentGroupInfo;
import wc.utils.utilProductPaths;

public final class policyDataBlockContent
   extends policyData
{
   /**
    * Explicitly allowed file names, stored trimmed and lower-cased; the TreeSet keeps them sorted,
    * so toXmlSpecific writes them in a stable order.
    */
   private final Set<String> exceptions;
   /**
    * Category numbers whose requests skip both the content-type and the extension check; being a
    * HashSet, its XML output order is not fixed.
    */
   private final Set<Integer> categoryExceptions;
   /**
    * Only whether this set is empty matters: isEmpty and toXmlSpecific test it, and no lookup
    * reads its entries.
    */
   private final Set<String> anonymizerExceptions;

   public policyDataBlockContent()
   {
      super(
         "Default",
         "BLOCK_CONTENT",
         "Block Web Content Policy"
      );

      this.exceptions = new TreeSet<String>();
      this.categoryExceptions = new HashSet<Integer>();
      this.anonymizerExceptions = new TreeSet<String>();
   }

   /**
    * Null or blank input is ignored; otherwise the name is trimmed and lower-cased, so " Setup.EXE
    * " is stored as "setup.exe" and adding it again changes nothing.
    */
   public void exceptionsAdd(String pString)
   {
      if ( (pString == null) || (pString.trim().equals("")) )
      {
         return;
      }
      this.exceptions.add(pString.trim().toLowerCase());
   }

   public void categoryExceptionsAdd(String pString)
   {
      // Parses with -1 as the first argument to parseInt, and the Integer overload drops -1, so
      // input that yields -1 is never stored.
      this.categoryExceptionsAdd(Integer.valueOf(DateFormatter2.parseInt(-1, pString)));
   }

   public void categoryExceptionsAdd(Integer pCategory)
   {
      if ( pCategory.intValue() != -1 )
      {
         this.categoryExceptions.add(pCategory);
      }
   }

   public void anonymizerExceptionsAdd(String pStr)
   {
      // Stored as given, without the trimming or lower-casing that exceptionsAdd applies.
      this.anonymizerExceptions.add(pStr);
   }

   public void setBlockedContent(String contentType)
   {
      if ( logging.getInstance().pmedReady() )
      {
         logging.getInstance().pmed(CURRENT_CLASS_NAME, "setBlockedContent", "Adding (" + contentType + ") to blocked content.");
      }
      // The value 1 is not read by the lookups below; they only test whether the key is present.
      super.setField(contentType + "=1");
   }

   public void setDefaultValues()
   {
      // Default and allow-all behave the same: fields are reset and nothing is added, so both
      // lookups return false until entries are set again.
      super.fieldsReset();
   }

   public void setAllowAllValues()
   {
      super.fieldsReset();
   }

   public void setBlockAllValues()
   {
      super.fieldsReset();

      // Reads the list from content.xml in the product database directory on every call; each
      // group's entries become blocked keys, so block-all means every entry that file lists.
      BlockedContentConfig blockedContentConfig = new BlockedContentConfig(utilProductPaths.createDbPath("content.xml"));

      blockedContentConfig.load();

      Iterator iter = blockedContentConfig.groupIterator();
      while ( iter.hasNext() )
      {
         utilBlockedContentGroupInfo blockedContentGroupInfo = (utilBlockedContentGroupInfo) iter.next();

         Iterator contentIter = blockedContentGroupInfo.contentIteratorGet();
         while ( contentIter.hasNext() )
         {
            String ext = (String) contentIter.next();
            super.setField(ext + "=1");
         }
      }
   }

   public boolean isContentTypeBlocked(String pContent, Integer pCategory)
   {
      String methodName = "isContentTypeBlocked";
      boolean b = false;

      if ( logging.getInstance().pmedReady() )
      {
         logging.getInstance().pmed(CURRENT_CLASS_NAME, methodName, "Checking if (" + pContent + ") is a blocked content type");
      }

      // Null content is never blocked.
      if (pContent == null)
         return b;

      // An exempt category wins over any blocked type; a null category matches nothing in the
      // HashSet and falls through to the normal check.
      if (categoryExceptions.contains(pCategory))
      {
         if ( logging.getInstance().pmedReady() )
         {
            logging.getInstance().pmed(CURRENT_CLASS_NAME, methodName, "Content-Type (" + pContent + ") is part of exempt category: " + pCategory);
         }
      }
      else {
         if (!super.fieldsGet().isEmpty()) {

            // Special case - need to remove stuff like this "text/html; charset=ISO-8859-1"
            String contentType = pContent;
            int i;
            // Parameters after the first semicolon are dropped, so "Text/HTML; charset=ISO-8859-1"
            // becomes "Text/HTML" and is looked up as "text/html".
            if ( (i = contentType.indexOf(";")) > -1 )
            {
               contentType = contentType.substring(0, i);
            }
            b = super.fieldsGet().containsKey(contentType.toLowerCase());
            if ( !b )
            {
               if ( logging.getInstance().pmedReady() )
               {
                  logging.getInstance().pmed(CURRENT_CLASS_NAME, methodName, "Checking if Content-Type (" + contentType.toLowerCase() + ") is Blocked");
               }

               // OK lets see if its root type is blocked instead
               if ( (i = contentType.indexOf('/')) != -1 )
               {
                  if ( logging.getInstance().pmedReady() )
                  {
                     logging.getInstance().pmed(CURRENT_CLASS_NAME, methodName, "It Wasn't so lets try its root (" + contentType.toLowerCase().substring(0, i + 1) + ")");
                  }
                  // i is the slash position, so for "text/html" i is 4 and the key tried is
                  // "text/"; one such entry blocks every subtype. Content without a slash gets
                  // only the exact lookup.
                  b = super.fieldsGet().containsKey(contentType.toLowerCase().substring(0, i + 1));
               }
            }

            if ( logging.getInstance().pmedReady() )
            {
               logging.getInstance().pmed(CURRENT_CLASS_NAME, methodName, "ContentType (" + contentType + ") is blocked (" + b + ")");
            }

         } else {
            if ( logging.getInstance().pmedReady() )
            {
            logging.getInstance().pmed(CURRENT_CLASS_NAME, methodName, "WARNING: No blocked content.");
            }
         }
      }


      return b;
   }

   public boolean isExtensionBlocked(String pExt, Integer pCategory)
   {
      String methodName = "isExtensionBlocked";
      boolean b = false;

      if ( logging.getInstance().pmedReady() )
      {
         logging.getInstance().pmed(CURRENT_CLASS_NAME, methodName, "Checking if (" + pExt + ") has a blocked extension");
      }

      if (pExt == null)
         return b;

      if (categoryExceptions.contains(pCategory))
      {
         if ( logging.getInstance().pmedReady() )
         {
            logging.getInstance().pmed(CURRENT_CLASS_NAME, methodName, "Extension (" + pExt + ") is part of exempt category: " + pCategory);
         }
      }
      else {
         if (!super.fieldsGet().isEmpty()) {
            boolean exceptionExists = false;
            // The file-name exception is checked before the extension, and a match skips the
            // extension lookup entirely, so an allowed name stays allowed even when its extension
            // is blocked. Entries were lower-cased when added, so the name from getFileName must
            // match in that form.
            if (!exceptions.isEmpty()) {
               String fileName = BlockedContentConfig.getFileName(pExt);
               if (exceptions.contains(fileName)) {
                  if (logging.getInstance().pmedReady()) {
                     logging.getInstance().pmed(CURRENT_CLASS_NAME, methodName, "Filename (" + fileName + ") is explicitly allowed (" + b + ")");
                  }
                  exceptionExists = true;
                  b = false;
               }
            }

            if (!exceptionExists) {
               // Only the extension from getExtension is used as the key, with no lower-casing or
               // fallback of the kind isContentTypeBlocked applies.
               String ext = BlockedContentConfig.getExtension(pExt);

               b = super.fieldsGet().containsKey(ext);

               if (logging.getInstance().pmedReady()) {
                  logging.getInstance().pmed(CURRENT_CLASS_NAME, methodName, "Extension (" + ext + ") is blocked (" + b + ")");
               }
            }
         }
         else
         {
            if ( logging.getInstance().pmedReady() )
            {
               logging.getInstance().pmed(CURRENT_CLASS_NAME, methodName, "WARNING: No blocked extensions.");
            }
         }
      }
      return b;
   }

   public boolean isAnonymousProxyBlocked(String pHost)
   {
      // Returns false for every host; anonymizerExceptions is not consulted.
      return false;
   }

   public String toXmlSpecific()
   {
      StringBuffer rc = new StringBuffer();

      String str;
      // The append sits in the loop's update clause, so it runs after the body has read the next
      // entry into str; each exception becomes one <add exceptions="..."/> line with ampersands
      // escaped.
      for ( Iterator iter = this.exceptions.iterator(); iter.hasNext(); rc.append("\t\t<add exceptions=\"").append(StringUtil.escapeAmpersand(str)).append("\"/>\n") )
      {
         str = (String)iter.next();
      }

      Integer integer;
      // Same pattern for category numbers, written without escaping because they are integers.
      for ( Iterator iter = this.categoryExceptions.iterator(); iter.hasNext(); rc.append("\t\t<add categoryExceptions=\"").append(integer).append("\"/>\n") )
      {
         integer = (Integer)iter.next();
      }

      // A single true flag is written, not the entries themselves.
      if (!anonymizerExceptions.isEmpty())
      {
         rc.append("\t\t<add anonymizerExceptions=\"true\"/>\n");
      }

      return rc.toString();
   }

   public boolean isEmpty()
   {
      // File-name and category exceptions do not count here, so a policy holding only those
      // reports itself empty.
      return super.fieldsGet().isEmpty() && anonymizerExceptions.isEmpty();
   }

   public final Set<String> exceptionsGet()
   {
      // Returns the set itself, so changes made through it alter this policy directly.
      return this.exceptions;
   }

   public final Set<Integer> categoryExceptionsGet()
   {
      return this.categoryExceptions;
   }

   /**
    * Tag passed as the class name on every log call in this class.
    */
   private static final String CURRENT_CLASS_NAME = "policyDataBlockContent";
}
