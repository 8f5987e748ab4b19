/*
 * Holds one named policy: a map of field values plus the group uids and user names it is assigned
 * to, and renders it as XML or as an HTML assignment report. toXml writes the shared state as set,
 * method setField and add elements, walking fields through iterator() and passing each value
 * through convertObject, then appends whatever toXmlSpecific returns before closing the element.
 * toHtml first rebuilds tempGroups from the ancestor paths of assigned users and groups, then
 * createReport walks the group tree from the enterprise root through the recursive getPolicyTree,
 * which reads groups, users and tempGroups together. Subclasses override setField, convertObject,
 * toXmlSpecific and the preset setters, which do nothing here.
 */
package wc.utils.policy;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeSet;

import unnamed.DateFormatter2;
import unnamed.ListMatcher;
import unnamed.PolicyKey;
import unnamed.PolicyRegistry;
import unnamed.ReportStrings;
import unnamed.StaticRegistry;
import unnamed.StringUtil;
import unnamed.RequestTimer;
import unnamed.XmlUtil;

import wc.browser.accounts.browserAllowedGaiData;
import wc.utils.logging.logging;

//============================================================================================================//
//
// Base class for policy various types of policies.        
//
//============================================================================================================//
public class policyData implements Comparable
{
   /**
    * Class label passed to the logger when createReport records how long the report took.
    */
   private static final String CURRENT_CLASS_NAME = "policyData";

   //---------------------------------------------------------------------------------------------------------//
   public static final String DEFAULT = "Default";

   //---------------------------------------------------------------------------------------------------------//
   public static final String ALLOW_ALL = "Allow All";

   //---------------------------------------------------------------------------------------------------------//
   public static final String BLOCK_ALL = "Block All";

   //---------------------------------------------------------------------------------------------------------//
   public static final String BLOCK_LEGAL_LIABILITY = "Block Legal Liability";

   //---------------------------------------------------------------------------------------------------------//
   public static final String BLOCK_EXCEPT_LUNCH = "Block Except During Lunch (12-1)";

   //---------------------------------------------------------------------------------------------------------//
   public static final String CREATE_NEW_POLICY = "Create new policy";

   //---------------------------------------------------------------------------------------------------------//
   public static final String HTML_ID_NOTATION_HEADER = "<LI CLASS=liid><B>&#183;</B> ";
   
   //---------------------------------------------------------------------------------------------------------//
   private String uid;

   //---------------------------------------------------------------------------------------------------------//
   private String typeUid;

   //---------------------------------------------------------------------------------------------------------//
   private String typeDefinition;

   //---------------------------------------------------------------------------------------------------------//
   public Map fields;

   //---------------------------------------------------------------------------------------------------------//
   private HashSet<Long> groups;

   //---------------------------------------------------------------------------------------------------------//
   private TreeSet<String> users;

   //---------------------------------------------------------------------------------------------------------//
   private HashSet tempGroups;

   //---------------------------------------------------------------------------------------------------------//
   public policyData(String typeUid, String typeDefinition)
   {
      // Delegates with an empty uid, so a policy built this way has no name until uidSet is
      // called, and toXml would write uid="".
      this("", typeUid, typeDefinition);
   }

   //---------------------------------------------------------------------------------------------------------//
   public policyData(String uid, String typeUid, String typeDefinition)
   {
      this.uid = uid;
      this.typeUid = typeUid;
      this.typeDefinition = typeDefinition;
      // fields is a raw map: this class stores whatever addField is given, and subclasses such as
      // policyDataBlock put Integer values into it, so readers must not assume the values are
      // Strings.
      fields = new HashMap();
      groups = new HashSet<Long>();
      // users is a TreeSet, so toXml writes user entries sorted by name, while groups is a HashSet
      // and its entries come out in no fixed order.
      users = new TreeSet<String>();
   }

   //---------------------------------------------------------------------------------------------------------//
   public void addField(String field, String value)
   {
      // Replaces any earlier value under the same key; neither key nor value is checked.
      fields.put(field,value);
   }

   //---------------------------------------------------------------------------------------------------------//
   public void setField(Object obj)
   {
      // Splits on the first '=' only, so "a=b=c" stores key "a" with value "b=c"; the argument
      // must be a String containing '=', otherwise the cast or temp[1] throws. This reverses the
      // key=value text toXml writes.
      String temp[] = ((String)obj).split("=",2);
      addField(temp[0],temp[1]);
   }

   //---------------------------------------------------------------------------------------------------------//
   public void groupAdd(String groupUid)
   {
      // The uid text goes through DateFormatter2.parseLong with -1 as its first argument before
      // boxing; adding the same uid twice leaves one entry because groups is a set.
      groups.add(new Long(DateFormatter2.parseLong(-1,groupUid)));
   }

   //---------------------------------------------------------------------------------------------------------//
   public void groupRemove(Long uid)
   {
      // Takes a boxed uid to match how groupAdd stores entries; any Long equal in value removes
      // the entry.
      groups.remove(uid);
   }

   //---------------------------------------------------------------------------------------------------------//
   public void userAdd(String userName)
   {
      users.add(userName);
   }

   //---------------------------------------------------------------------------------------------------------//
   public void userRemove(String userName)
   {
      users.remove(userName);
   }

   //---------------------------------------------------------------------------------------------------------//
   public Object convertObject(Object obj)
   {
      // Identity hook applied to each field value by toXml just before it is written; a subclass
      // can override it to change how values are serialized.
      return obj;
   }

   //---------------------------------------------------------------------------------------------------------//
   public String toXml()
   {
      StringBuffer xml = new StringBuffer();
      // The runtime class name is written, so a subclass instance records its own class rather
      // than this one.
      xml.append("\t<new class=\"").append(this.getClass().getName()).append("\">\n");
      // Only ampersands are escaped in the uid, whereas field keys, values and user names go
      // through XmlUtil.escape.
      xml.append("\t\t<set uid=\"").append(StringUtil.escapeAmpersand(this.uid)).append("\"/>\n");
      for (Iterator iterator = this.iterator(); iterator.hasNext(); )
      {
         Map.Entry entry = (Map.Entry)iterator.next();
         // Key and value are joined with '=' inside one attribute, the same form setField splits
         // back apart.
         xml.append("\t\t<method setField=\"").append(XmlUtil.escape(String.valueOf(entry.getKey()))).append("=").append(XmlUtil.escape(String.valueOf(convertObject(entry.getValue())))).append("\"/>\n");
      }
      // Group uids are numbers and are written without escaping.
      for (Long uid : groups) xml.append("\t\t<add group=\"").append(uid.toString()).append("\"/>\n");
      for (String userName : users) xml.append("\t\t<add user=\"").append(XmlUtil.escape(userName)).append("\"/>\n");
      // Subclass-specific elements land inside the same new element, after the shared ones.
      xml.append(toXmlSpecific());
      xml.append("\t</new>\n");
      return xml.toString();
   }

   //---------------------------------------------------------------------------------------------------------//
   public String toHtml()
   {
      // Passes allowed=true, so getPolicyTree short-circuits before it would ever use the null
      // gai.
      return toHtml(true,null);
   }

   //---------------------------------------------------------------------------------------------------------//
   public String toHtml(boolean allowed, browserAllowedGaiData gai)
   {
      StringBuffer html = new StringBuffer();
      // tempGroups is rebuilt on every call and is set nowhere else; getPolicyTree reads it for
      // groups that are not directly assigned, so createReport relies on toHtml having filled it
      // first.
      tempGroups = new HashSet();
      for (String user : users)
      {
         // Each item on a user's path other than the user's own name is taken as an ancestor group
         // uid and parsed with new Long; for user "u1" with path items "7", "12", "u1", uids 7 and
         // 12 are added.
         for (Iterator i=ListMatcher.getPathIteratorByName(user); i.hasNext(); )
         {
            String item = (String)i.next();
            if (!user.equalsIgnoreCase(item)) tempGroups.add(new Long(item));
         }
      }
      for (Long uid : groups)
      {
         for (Iterator i=ListMatcher.getPathIterator(uid); i.hasNext(); )
         {
            long item = DateFormatter2.parseLong(-1,(String)i.next());
            // uid is a Long and item a long, so this compares numerically after unboxing; the
            // assigned group itself is skipped and only its ancestors are recorded.
            if (uid != item) tempGroups.add(new Long(item));
         }
      }
      // The viewer title is the type definition followed by the quoted uid, for example Block
      // Policy "Default", and the body is the report from createReport.
      html.append(ReportStrings.createViewerHeader("","rbPolicyGai",ReportStrings.infoLabel,typeDefinition+" \""+uid+"\"",createReport(allowed,gai).toString(),""));
      return html.toString();
   }

   //---------------------------------------------------------------------------------------------------------//
   public StringBuffer createReport(boolean allowed, browserAllowedGaiData gai)
   {
      StringBuffer html = new StringBuffer();
      // Started before any output is built, so the logged time covers the whole tree walk and the
      // notes.
      RequestTimer sw = new RequestTimer();
      html.append("<PRE><FONT class=DataLabel>");
      RequestTimer sw2 = new RequestTimer();
      // With no assigned groups or users the tree walk is skipped and a single message is shown;
      // otherwise the walk starts at the enterprise root with an empty indent.
      if (groups.isEmpty() && users.isEmpty()) html.append("This policy is currently not assigned to any users.<BR>");
      else html.append(getPolicyTree(allowed, gai, ListMatcher.getEnterpriseId(), ""));
      html.append("<BR><B>Notes:</B>");
      html.append("<UL>");
      html.append("\n");
      // Each note starts with HTML_ID_NOTATION_HEADER as its bullet; the notes explain the bold,
      // italic and parenthesized formatting that getPolicyTree produces.
      html.append(HTML_ID_NOTATION_HEADER);
      html.append("Groups are <B>bolded</B> and IDs are not.");
      html.append("\n");
      html.append(HTML_ID_NOTATION_HEADER);
      html.append("Groups that are <I>italicized</I> do not adhere to listed policy, but are displayed for hierarchical purpose.");
      html.append("\n");
      html.append(HTML_ID_NOTATION_HEADER);
      html.append("The number of IDs within a group is denoted by parentheses.");
      html.append("\n");
      html.append(HTML_ID_NOTATION_HEADER);
      html.append("If an ID has a full name, its login name is shown in parentheses.");
      html.append("\n");
      html.append("</UL>");
      html.append("\n");
      // Checking pminReady first avoids building the message when that log level is off.
      if (logging.getInstance().pminReady()) logging.getInstance().pmin(CURRENT_CLASS_NAME,"createReport","time to create groups and ids policy report("+sw.describe()+")");
      return html;
   }

   //---------------------------------------------------------------------------------------------------------//
   public StringBuffer getPolicyTree(boolean allowed, browserAllowedGaiData gai, long root, String offset)
   {
      StringBuffer html = new StringBuffer();
      // gai is consulted only when allowed is false. When a group is not allowed, neither it nor
      // its members are printed, but its subgroups are still visited below.
      boolean showChildren = (allowed || gai.isGroupAllowed(root));
      if (showChildren)
      {
         // A directly assigned group is shown bold with its member count; a group that is only an
         // ancestor of an assignment, taken from tempGroups, is shown bold and italic; any other
         // group prints no line of its own.
         if (groups.contains(new Long(root)))
         {
            html.append(offset);
            html.append("+ <B>");
            html.append(ListMatcher.getGroupName(root));
            html.append(" (");
            html.append(ListMatcher.getMemberCount(root));
            html.append(")</B>\n");
         }
         else if (tempGroups.contains(new Long(root)))
         {
            html.append(offset);
            html.append("+ <B><I>");
            html.append(ListMatcher.getGroupName(root));
            html.append(" (");
            html.append(ListMatcher.getMemberCount(root));
            html.append(")</B></I>\n");
         }
      }
      // Lists the group's members: a user assigned by name is always listed, while a member of a
      // directly assigned group is listed unless PolicyRegistry reports that user as used
      // elsewhere for this policy type and uid.
      for (PolicyKey pKey : StaticRegistry.getInstance().getTable().findGroupById(root))
      {
         // The loop still runs for a hidden group, but nothing is printed for it.
         if (!showChildren) continue;
         if (users.contains(pKey.getName()))
         {
            html.append(offset);
            html.append("\t- ");
            // A null or "-" full name shows only the login name; otherwise the line reads full
            // name followed by the login name in parentheses, as the report notes describe.
            if (pKey.getFullname() == null || pKey.getFullname().equals("-")) html.append(pKey.getName());
            else
            {
               html.append(pKey.getFullname());
               html.append(" (");
               html.append(pKey.getName());
               html.append(")");
            }
            html.append("\n");
         }
         else if (groups.contains(new Long(root)))
         {
            if (!PolicyRegistry.getInstance().isUserUsedElsewhere(typeUid, uid, pKey.getName()))
            {
               html.append(offset);
               html.append("\t- ");
               if (pKey.getFullname() == null || pKey.getFullname().equals("-")) html.append(pKey.getName());
               else
               {
                  html.append(pKey.getFullname());
                  html.append(" (");
                  html.append(pKey.getName());
                  html.append(")");
               }
               html.append("\n");
            }
         }
      }
      // Recurses into each child key that has a uid; the indent grows by one tab only below a
      // shown group, so root lines use "", children "\t", grandchildren "\t\t", member lines add
      // "\t- ", and children of a hidden group appear at that group's level.
      for (PolicyKey pKey : StaticRegistry.getInstance().getTable().getPathIterator(root))
      {
         if (pKey.hasUid()) html.append(getPolicyTree(allowed, gai, pKey.getUid(), offset+(showChildren?"\t":"")));
      }
      // Empty when nothing in this subtree is shown.
      return html;
   }

   //---------------------------------------------------------------------------------------------------------//
   public void setDefaultValues() {}

   //---------------------------------------------------------------------------------------------------------//
   public void setAllowAllValues() {}

   //---------------------------------------------------------------------------------------------------------//
   public void setBlockAllValues() {}

   //---------------------------------------------------------------------------------------------------------//
   public void setBlockLegalLiabilityValues() {}

   //---------------------------------------------------------------------------------------------------------//
   public void setBlockExceptLunchValues() {}

   //---------------------------------------------------------------------------------------------------------//
   public String toXmlSpecific()
   { 
      // Empty by default, so the base toXml writes only the shared state.
      return ""; 
   }

   //---------------------------------------------------------------------------------------------------------//
   @Override
   public int compareTo(Object policy)
   {
      // A non-policyData argument yields -1; otherwise policies order by case-sensitive comparison
      // of their uid strings.
      int cTo = -1;
      if (policy instanceof policyData)
      {
         cTo = this.uidGet().compareTo(((policyData)policy).uidGet());
      }
      return cTo;
   }

   //---------------------------------------------------------------------------------------------------------//
   public void uidSet(String uid)
   {
      // The uid is also what compareTo orders by, what toHtml shows in its title, and what
      // isUserUsedElsewhere is asked about.
      this.uid = uid;
   }

   //---------------------------------------------------------------------------------------------------------//
   public void typeUidSet(String typeUid)
   {
      this.typeUid = typeUid;
   }

   //---------------------------------------------------------------------------------------------------------//
   public void fieldsReset()
   {
      // Clears field values but leaves group and user assignments in place; subclass presets call
      // this before refilling fields.
      fields.clear();
   }

   //---------------------------------------------------------------------------------------------------------//
   public String uidGet()
   {
      return uid;
   }

   //---------------------------------------------------------------------------------------------------------//
   public String typeUidGet()
   {
      return typeUid;
   }

   //---------------------------------------------------------------------------------------------------------//
   public Map fieldsGet()
   {
      // Returns the live map, so changes made through it show up in toXml and iterator().
      return fields;
   }

   //---------------------------------------------------------------------------------------------------------//
   public HashSet<Long> groupsGet()
   {
      // Returns the live set; getPolicyTree and toXml read the same object.
      return groups;
   }

   //---------------------------------------------------------------------------------------------------------//
   public TreeSet<String> usersGet()
   {
      return users;
   }

   //---------------------------------------------------------------------------------------------------------//
   public Iterator iterator()
   {
      // Follows HashMap order, so the order of setField entries in toXml is not fixed.
      return fields.entrySet().iterator();
   }

}
