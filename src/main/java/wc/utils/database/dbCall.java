package wc.utils.database;

import java.io.UnsupportedEncodingException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import unnamed.DataSourceRegistry;
import unnamed.XmlCommandBuilder;
import unnamed.SqlStatement;

import wc.utils.logging.logging;
import wc.utils.utilProperties;

/**
* This is used for storing call to the database using the
* String dbCall name and its appropriate parameters.
*
* Each dbData CALL must at a minimum have the follow
* properties passed on:
*
* 1. KEY        - The key on the calling object to run.
* 2. COLOR      - The report color used to color the
*                 execute success/fail color.
* 3. dbCall     - The name of the dbData call.
* 4. PARAMS     - The parameters of the sql call.
**/
public class dbCall
{
    /** Current class name. **/
    private static final String CURRENT_CLASS_NAME = "dbCall";

    /** Contains the call. **/
    private String key;

    /** Contains the color. **/
    private String color;

    /** The unique name of the dbCall. **/
    private String statementName;

    /** The sql statement associated with the statementName. **/
    private String statement;

    /** Flag for whether to bypass errors. **/
    private Boolean ignoreErrors;

    /** The formatted statement. **/
    private String formattedStatement;

    /** The list of parameters for this sql statement. **/
    private ArrayList<Object> params;

    /** The number of parameters needed for the given sql statement. **/
    private int numberOfParams;

    /** 
    * Flag used to tell us whether we are using the properties format type
    * strings (for the sql statements) or not. returns TRUE if the 
    * statement is using a properties format.
    **/
    private boolean usePropertiesFormatting;

    /** 
    * Flag for whether or not to send a string parameter as an encoded byte
    * array. Can ONLY be used with params that are strings. The default is false.
    **/
    private boolean sendStringAsEncodedByteArray = false;
    
    /**
    * The encoding used when converting string parameters to byte arrays.
    **/
    private String encoding;

    /**
    * Use this  function to create an dbCall.
    * @param p_statementName  STRING  The string dbCall which is used to find 
	*                                 the query statement to execute.
    **/
    public dbCall(String p_statementName) 
    {
        sendStringAsEncodedByteArray = false;
        encoding = "UTF-8";
                
        // Set our key and color.
        key = p_statementName;
        color = "";
        
        statementName = p_statementName;
        formattedStatement = null;
        usePropertiesFormatting = false;

        // Look up the statement in the registry.
        SqlStatement statementObj = DataSourceRegistry.getInstance().getStatement(statementName);
        if (statementObj != null)
        {
            statement = statementObj.getSql();
            numberOfParams = statementObj.getParamCount();
            ignoreErrors = statementObj.isIgnoreErrors();    
            // The registry's parameter count sets both the list capacity and the exact count
            // prepare() requires.
            params = new ArrayList(numberOfParams);
            // Any "{" in the sql switches to text substitution of parameters instead of JDBC
            // placeholders.
            usePropertiesFormatting = (statement.indexOf("{") != -1);
        }
        else
        {
            statement = null;
            // -1 makes add(), addAll() and the count check in prepare() reject any use when the
            // statement was not found.
            numberOfParams = -1;
            ignoreErrors = Boolean.FALSE;
            params = new ArrayList(1);
        }
	}

    /**
    * Use this function to create an dbCall with parameters.
    *
    * @param  statementName  STRING The string dbCall which is used 
	*                                to find the query statement to execute.
    * @param  parameters     LIST The parameters for the dbCall.
    * @throws SQLException   Thrown if too many parameters are given.
    **/
    public dbCall( final String statementName,  final ArrayList<Object> parameters) throws SQLException  
    {
        this(statementName);
        // Parameters pass the same count check as addAll(); too many throw SQLException from the
        // constructor.
        this.addAll(parameters);
    }       

    /**
    * This method prepares the sql statement on the given connection.
    * @param dc The database connection object.
    * @return The prepared statement.
    * @throws SQLException Thrown in case of a database error.
    **/
    public PreparedStatement prepare(Connection dc) throws SQLException 
    {
        return prepare(dc, -1);
    }

    /**
    * This method prepares the sql statement on the given connection.
    * @param dc The database connection object.
    * @param autogenKeys The auto-generated keys flag (-1 for none).
    * @return The prepared statement.
    * @throws SQLException Thrown in case of a database error.
    **/
    public PreparedStatement prepare(Connection dc, int autogenKeys) throws SQLException 
    {
        PreparedStatement ps = null; 
        
        // Make sure we have a valid statement.
        if (statement == null)
        {            
            if (logging.getInstance().perrReady() == true)
            {
                logging.getInstance().perr(CURRENT_CLASS_NAME, "prepare", 
                        "ERROR: Missing statement (" + statementName + ")");
            }
            throw new SQLException("Missing \"" + statementName + "\" statement.");
        }
        
        // The count must match exactly; e.g. a statement with 3 parameters and 2 added throws
        // here, before anything is prepared.
        if(params.size() != numberOfParams) 
        {
            throw new SQLException("ERROR: \"" + statementName + "\" needs " + 
                numberOfParams + " parameters. Currently only " + params.size() + 
                    " parameters " + params + " added.");
        }
        
        // Check if we need to use the properties format, if so then we need to continue.
        if (usePropertiesFormatting == true)
        {
            // In this mode each parameter becomes text placed into the sql string, in list order,
            // one slot per parameter.
            Object[] data = new Object[numberOfParams];

            int x = 0;
            Object iterData = null;
            Iterator<Object> iter = params.iterator();
            while(iter.hasNext())
            {
                iterData = iter.next();
                
                // Check for a list parameter.
                if (iterData instanceof Collection)
                {
                    StringBuffer tempBuffer = new StringBuffer();
                    tempBuffer.append("(");
                    
                    // Break out all the parameters using '()'.
                    if (((Collection<Object>)iterData).isEmpty() == false)
                    {
                        Object currObject = null;
                        Iterator<Object> tempIter = ((Collection<Object>)iterData).iterator();
                        while(tempIter.hasNext())
                        {
                            currObject = tempIter.next();
                            
                            // Quote (and escape) string values.
                            if (currObject instanceof String)
                            {
                                tempBuffer.append("'");
                                // Single quotes are doubled so a value like O'Neil becomes
                                // 'O''Neil' inside the sql text.
                                currObject = ((String)currObject).replace("'", "''");
                            }
                            tempBuffer.append(currObject);
                            if (currObject instanceof String)
                            {
                                tempBuffer.append("'");
                            }
                            tempBuffer.append(",");
                        }
                        
                        // Replace the end comma with a )
                        tempBuffer.setCharAt(tempBuffer.length()-1, ')');
                    }
                    else
                    {
                        tempBuffer.append(")");
                    }
                    
                    data[x++] = tempBuffer;
                }
                else if (iterData instanceof String)
                {
                    // Escape string values.
                    data[x++] = ((String)iterData).replace("'", "''");
                }
                else
                {
                    // A null parameter throws NullPointerException here; non-string values are
                    // inserted by their toString() text.
                    data[x++] = iterData.toString();
                }
            }
            
            // Format the statement with the parameters.
            formattedStatement = utilProperties.format(statement,data);

            if(autogenKeys == -1) 
            {
                ps = dc.prepareStatement(formattedStatement);
            }
            else 
            {
                ps = dc.prepareStatement(formattedStatement, autogenKeys);
            }
            // The parameters are already part of the formatted statement.
        }
        else
        {
            formattedStatement = statement;
            
            if(autogenKeys == -1) 
            {
                ps = dc.prepareStatement(formattedStatement);
            }
            else 
            {
                ps = dc.prepareStatement(formattedStatement, autogenKeys);            
            }

            // Set the parameter values.
            if (params.isEmpty() == false)
            {
                int x = 1;
                Object iterData = null;
                Iterator<Object> iter = params.iterator();
                while(iter.hasNext())
                {
                    iterData = iter.next();
                    // Make we have a string in order to convert it to a byte array.
                    if (sendStringAsEncodedByteArray == true &&
                        (iterData instanceof String))
                    {
                        try
                        {
                            // With the flag on, string parameters are sent as bytes in the
                            // configured encoding (UTF-8 by default); other types still use
                            // setObject.
                            ps.setBytes(x++, ((String)iterData).getBytes(encoding));
                        }
                        catch(UnsupportedEncodingException badEncoding)
                        {
                            // Use SQLException to push to stacktrace.
                            throw new SQLException(badEncoding);
                        }
                    }
                    else
                    {
                        ps.setObject(x++, iterData);
                    }
                }
            }
        }
        return ps;
    }

    /**
    * This method is used to set the values of the parameters of the sql query.
    * @param ps The PreparedStatement handle.
    * @throws SQLException Thrown in case of a database error.
    **/
    public void prepare(PreparedStatement ps) throws SQLException 
    { 
        // JDBC parameter indexes start at 1, so x begins at 1; this overload never applies the
        // byte-array or properties handling.
        int x = 1;
        Iterator i = params.iterator();
        while (i.hasNext())
        {
            ps.setObject(x++, i.next());
        }
    }

    /**
    * This method is used to add a parameter.
    * @param  parameter  OBJECT  The object to add to the list.
    * @throws SQLException Thrown if too many parameters are given.
    **/
    public void add(Object parameter) throws SQLException 
    {
        // The check is size > count, so one parameter more than the statement's count is still
        // accepted; prepare() then rejects it by the exact-count check.
        if(params.size() > numberOfParams) 
        {
            throw new SQLException("ERROR: \"" + statementName + "\" only accepts " + 
                numberOfParams + " parameters. Cannot add parameter: " + parameter);
        }
        else 
        {
            params.add(parameter);
        }
    }
    
    /**
    * This method is used to add a parameter at an index.
    * @param  index  INTEGER     The index to place the value.
    * @param  param  OBJECT      The object to add to the list.
    * @throws SQLException Thrown if the index is too large.
    **/
    public void add(int index, Object param) throws SQLException 
    {
        // index equal to numberOfParams is allowed; the list itself throws
        // IndexOutOfBoundsException if index exceeds its current size.
        if(index > numberOfParams) 
        {
            throw new SQLException("ERROR: \"" + statementName + "\" only accepts " + 
                numberOfParams + " parameters. Cannot add parameter " +
                    param + " to index: " + index);
        }
        else 
        {
            params.add(index,param);
        }
    }

    /**
    * Use this function to add all the parameters to the sql statement
	* @param c The list of parameters for the sql query.
    * @throws SQLException Thrown if too many parameters are given.
    **/
    public void addAll(Collection<? extends Object> c) throws SQLException
    {
        // Unlike add(), this rejects any total above the parameter count, e.g. 2 existing plus 2
        // new for a 3 parameter statement.
        if(params.size() + c.size() > numberOfParams) 
        {
            throw new SQLException("ERROR: \"" + statementName + "\" only accepts " + 
                numberOfParams + " parameters. Cannot add parameters: " + c.toString());
        }
        else
        {
            params.addAll(c);
        }
    }
    
    /**
    * Use this function to add all the parameters to the sql statement.
	* @param  index  INTEGER      The index to place the values.
	* @param  c      LIST<OBJECT> The list of parameters for the sql query.
    * @throws SQLException        Thrown if too many parameters are given.
    **/
    public void addAll(int index, Collection<? extends Object> c) throws SQLException
    {
        // The check uses index plus the new size, not the resulting total, so inserting into a
        // partly filled list can exceed the parameter count.
        if(index + c.size() > numberOfParams) 
        {
            throw new SQLException("ERROR: \"" + statementName + "\" only accepts " + 
                numberOfParams + " parameters. Cannot add parameters: " + c.toString() + " to index " +  index);
        }
        else
        {
            params.addAll(index, c);
        }
    }

    /**
    * This method will create an xml translation of the dbCall.
    *
    * @param   spaces  STRING  The indentation to use.
    * @return  STRING  The xml script.
    **/
    public String toXmlScript(String spaces)
    {
        StringBuffer tempBuffer = new StringBuffer();
        
        // Name this.
        tempBuffer.append(spaces).append("<object class=\"").
            append(this.getClass().getName()).append("\">\n");
            
        // Now all the variables.
        ArrayList objectData = new ArrayList();
        // Only the statement name and parameters are written, so the statement text and flags are
        // looked up again when the object is rebuilt.
        objectData.add(statementName);
        objectData.add(params);
        tempBuffer.append(XmlCommandBuilder.buildXmlParams(objectData,spaces));
            
        tempBuffer.append(spaces).append("</object>\n");
        
        return(tempBuffer.toString());
    }
    
    /** *************** **
    ** SET ROUTINES.    **
    ** *************** **/
	  public final void keySet(String temp)
    {
        key = temp;
    }

	  public final void colorSet(String temp)
    {
        color = temp;
    }
    
    public final void  sendStringAsEncodedByteArraySet( boolean val ) 
    {
        this.sendStringAsEncodedByteArray = val;
    }
    
    public final void setByteArrayEncoding( String encoding ) 
    {
        this.encoding = encoding;
    }
    /** *************** **
    ** GET ROUTINES.    **
    ** *************** **/
	  public final String keyGet()
    {
        return(key);
    }

	public final String colorGet()
    {
        return(color);
    }
    
      /**
	* This method returns the name of the dbCall that the object
	* refers to.
	*
	* @return STRING The name of the dbCall.
	*/
	public final String statementNameGet()
    {
        return(statementName);
    }
    
    /**
	* This method returns this dbCall sql string as formatted. This will return
    * NULL if the dbCall has not been prepared yet.
	*
	* @return STRING The formatted sql statement (or null if no formattedStatement
    *               yet created).
	*/
	public final String formattedStatementGet()
    {
        // Set only by prepare(PreparedStatement-returning) overloads; stays null until one of them
        // runs.
        return(formattedStatement);
    }

    /**
    * This method will return all the parameters for the given
    * dbCall.
    *
    * @return STRING The parameters for the dbCall.
    */
    public final String getParameters()
    {
        // params is set by both constructor paths, so the "EMPTY" text is only a guard.
        return((params != null)?params.toString():"EMPTY");
    }
    
    /**
    * This returns the complete parameters.
    * 
    * @return  ARRAYLIST<OBJECT>  The list of the parameters.
    */
    public final ArrayList<Object> paramsGet()
    {
        // The live list is returned, so changes by the caller bypass the count checks in add() and
        // addAll().
        return(params);
    }
    
    /**
    * This method returns the number of parameters needed for this
    * sql statement.
    *
    * @return INTEGER The number of parameters.
    */
    public final int numberOfParametersGet()
    {
        return(numberOfParams);
    }
    
    /**
    * This method returns the use properties formatting flag.
    *
    * @return BOOLEAN TRUE if we are using the properties format instead
    *                  of a normal format (for our sql statements).
    */
    public final boolean usePropertiesFormattingGet()
    {
        return(usePropertiesFormatting);
    }

    /**
    * This method returns associated ignoreError flag.
    *
    * @return BOOLEAN TRUE if the statement is to ignore errors; else false.
    */
    public final boolean ignoreErrorsGet()
    {
        // ignoreErrors comes from the registry when the statement exists, otherwise FALSE, so
        // unboxing here depends on the registry returning a non-null value.
        return(ignoreErrors.booleanValue());
    }
}
