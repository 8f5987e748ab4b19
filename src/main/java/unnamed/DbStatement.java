/*
 * Gathers SQL query strings and the settings used to run them, then turns each query into a
 * PreparedStatement on a supplied connection. Callers add queries with addQuery and may extend the
 * newest one with appendToLastQuery. setConnection and setUpdatable must come before prepare,
 * since prepare reads both. The limit and parameter count are parsed from strings and only stored
 * for callers to read back.
 */
package unnamed;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;

import wc.utils.logging.logging;

public class DbStatement
{
	private static final String LOG_NAME = "dbStatement";
	private Connection connection;
	private ArrayList<String> queries;
	private ArrayList<PreparedStatement> statements;
	/**
	 * Stays -1 until setLimit is called.
	 */
	private int limit = -1;
	private int numParams = 0;
	private boolean updatable = false;

	public DbStatement()
	{
		queries = new ArrayList<String>();
		statements = new ArrayList<PreparedStatement>();
	}

	public void setConnection(final Connection connection)
	{
		this.connection = connection;
	}

	public void addStatement(final PreparedStatement statement)
	{
		statements.add(statement);
	}

	public void addQuery(final String query)
	{
		queries.add(query);
	}

	public void setLimit(final String limit)
	{
		this.limit = DateFormatter2.parseInt(0, limit);
	}

	public void appendToLastQuery(final String append)
	{
		// Needs at least one query, since on an empty list get(-1) throws
		// IndexOutOfBoundsException. Example: "SELECT a FROM t" with "WHERE b = ?" becomes "SELECT
		// a FROM t WHERE b = ?".
		final int pos = queries.size() - 1;
		final String query = queries.get(pos);
		queries.set(pos, query + ' ' + append);
	}

	public void setNumParams(final String numParams)
	{
		if (logging.getInstance().pmedReady())
			logging.getInstance().pmed(LOG_NAME, "numParamsSet", "Set numParams to: " + numParams);
		this.numParams = DateFormatter2.parseInt(0, numParams);
	}

	public void setUpdatable(final String set)
	{
		if (logging.getInstance().pmedReady())
			logging.getInstance().pmed(LOG_NAME, "updatableSet", "Set updatable to: " + set);
		// Boolean(String) is true only for "true" in any letter case; null or any other text gives
		// false.
		this.updatable = new Boolean(set).booleanValue();
	}

	public ArrayList<PreparedStatement> getStatements()
	{
		// Returns the internal list itself, so a caller's changes show up here and in toString.
		return statements;
	}

	public ArrayList<String> getQueries()
	{
		return queries;
	}

	public int getLimit()
	{
		return limit;
	}

	public int getNumParams()
	{
		return numParams;
	}


	/**
	 * Returns false only when preparing throws; a missing connection is logged and the result
	 * stays true.
	 */
	public boolean prepare()
	{
		boolean ok = true;
		if (connection == null)
		{
			if (logging.getInstance().perrReady())
				logging.getInstance().perr(LOG_NAME, "prepare", "ERROR: Connection not set.");
		}
		else
		{
			try
			{
				if (logging.getInstance().pmedReady())
					logging.getInstance().pmed(LOG_NAME, "prepare", "Statement updatable(" + updatable + ")");
				// Statements are appended to the same list, so calling prepare again adds a second
				// statement per query. If one query fails, those prepared before it stay in the
				// list.
				for (String databaseQuery : queries)
					addStatement(connection.prepareStatement(databaseQuery,
										ResultSet.TYPE_SCROLL_SENSITIVE,
										(updatable) ? ResultSet.CONCUR_UPDATABLE : ResultSet.CONCUR_READ_ONLY));
			}
			catch (Throwable e)
			{
				if (logging.getInstance().perrReady())
					logging.getInstance().perr(LOG_NAME, "prepare", "ERROR: Unable to prepare statement(" + e + ")");
				if (logging.getInstance().perrReady())
					logging.getInstance().perr(LOG_NAME, "prepare", "ERROR: Unable to prepare statement(" + this.toString() + ")");
				ok = false;
			}
		}
		return ok;
	}

	public String toString()
	{
		StringBuffer buffer = new StringBuffer();
		buffer.append("Query(");
		for (String databaseQuery : queries)
			buffer.append(databaseQuery).append(",");
		buffer.append(")");
		buffer.append(", Statement(");
		for (PreparedStatement statement : statements)
			buffer.append(statement);
		buffer.append(")");
		buffer.append(", Limit(").append(limit).append(")");
		buffer.append(", NumParams(").append(numParams).append(")");
		return buffer.toString();
	}
}
