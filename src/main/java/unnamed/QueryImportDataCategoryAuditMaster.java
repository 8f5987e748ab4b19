/*
 * Adds appendCategory, which writes the current record's category onto the shared audit output
 * line.
 */
package unnamed;

public class QueryImportDataCategoryAuditMaster
  extends AuditQueryBase
{
  public static final String queryName = "queryImportDataCategoryAuditMaster";
  
  public void appendCategory()
  {
    auditContext.outputLine.append(auditContext.record.getCategory());
  }
}
