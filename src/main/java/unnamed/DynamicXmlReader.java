/*
 * Builds one DbStatement from an XML query file: DbConfig.loadStatements creates a reader per jar
 * entry with its connection, calls parseData, then getStatement. Text inside a statement element
 * is trimmed and attached to the DbStatement at the end of the inherited objects list, with the
 * connection set on it. The first text of each element starts a new query and later text, which
 * SAX may split over several calls, is appended to it. When finishObject runs, the object is kept
 * and prepared.
 */
package unnamed;

import java.io.InputStream;
import java.sql.Connection;

import org.xml.sax.Attributes;

import wc.utils.logging.logging;

public class DynamicXmlReader extends XmlObjectReader
{
   private static final String logSource = "dbDynamicXmlReader";

   private DbStatement statement = null;
   private boolean inStatement = false;
   private boolean queryTextSet = false;
   private Connection connection;

   public DynamicXmlReader( InputStream stream, Connection connection )
   {
      super( stream );
      this.connection = connection;
   }

   @Override
   public void startElement( String namespaceURI, String simpleName, String elementName, Attributes atts )
   {
      if (elementName.equals( "statement" ))
         inStatement = true;

      super.startElement( namespaceURI, simpleName, elementName, atts );
   }

   @Override
   public void endElement( String uri, String localName, String insensitiveName )
   {
      if (insensitiveName.equals( "statement" ))
      {
         inStatement = false;
         // Clearing the flag here makes the next statement element's text start a new query
         // instead of extending this one.
         queryTextSet = false;
      }

      super.endElement( uri, localName, insensitiveName );
   }

   @Override
   public void characters( char[] characters, int offset, int length )
   {
      if (inStatement)
      {
         String queryText = (new String( characters, offset, length )).trim();
         // The statement being built is removed and re-added at the end, so it stays last for the
         // next characters call.
         DbStatement statement = (DbStatement) super.objects.remove( super.objects.size() - 1 );

         if (logging.getInstance().pmedReady())
            logging.getInstance().pmed( logSource, "characters", "Setting query('" + queryText + "')" );

         statement.setConnection( connection );

         // if a query string has been set and more data present,
         // append to the last else add the text as a new one 
         if (queryTextSet)
         {
            statement.appendToLastQuery( queryText );
         }
         else
         {
            statement.addQuery( queryText );
            queryTextSet = true;
         }

         super.objects.add( statement );
      }
   }

   @Override
   public void finishObject( Object object )
   {
      if (logging.getInstance().pmedReady())
         logging.getInstance().pmed( logSource, "foundObject", "Statement found." );

      // A later finished object replaces the stored one; only the last is returned by
      // getStatement.
      statement = (DbStatement) object;

      // prepare the statement for use
      statement.prepare();
   }

   public DbStatement getStatement()
   {
      // Null until finishObject has run; the null case is only logged.
      if (statement == null)
      {
         if (logging.getInstance().pminReady())
            logging.getInstance().pmin( logSource, "getStatement", "Statement is null." );
      }

      return statement;
   }
}
