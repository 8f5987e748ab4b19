/*
 * Holds the clauses of one named SQL query as separate strings, each starting empty, so a caller
 * can set any subset and read them back. getClauses returns the non-empty ones in SQL clause
 * order, from select through order by.
 */
package unnamed;

import java.util.ArrayList;

public class SqlQuery
{
	private static final String LOG_NAME = "dbSqlLogQuery";
    private String select;
    private String from;
    private String join;
    private String where;
    private String groupBy;
    private String having;
    private String orderBy;
    private String limit;
	private final String name;

	/**
	 * Every clause starts as "" rather than null, which getClauses relies on, since it calls
	 * equals on each field.
	 */
	public SqlQuery(String name)
	{
		this.select = "";
		this.from = "";
		this.join = "";
		this.where = "";
		this.groupBy = "";
		this.having = "";
		this.orderBy = "";
		this.limit = "";
		this.name = name;
	}

	/**
	 * Builds a new list on each call. Example: with only select and where set, it returns those
	 * two, select first. The limit value is not part of this list and is read through getLimit.
	 */
	public final ArrayList<String> getClauses()
	{
		ArrayList<String> queries = new ArrayList<String>();
		if (!select.equals("")) queries.add(select);
		if (!from.equals("")) queries.add(from);
		if (!join.equals("")) queries.add(join);
		if (!where.equals("")) queries.add(where);
		if (!groupBy.equals("")) queries.add(groupBy);
		if (!having.equals("")) queries.add(having);
		if (!orderBy.equals("")) queries.add(orderBy);
		return queries;
	}
	
	public final void setSelect(final String select)
	{
		this.select = select;
	}
	
	public final void setHaving(final String having)
	{
		this.having = having;
	}

	public final void setOrderBy(final String orderBy)
	{
		this.orderBy = orderBy;
	}

	public final void setWhere(final String where)
	{
		this.where = where;
	}
	
	public final void setGroupBy(final String groupBy)
	{
		this.groupBy = groupBy;
	}

	/**
	 * Stored as given, with no parsing or checking.
	 */
	public final void setLimit(final String limit)
	{
		this.limit = limit;
	}

	public final void setFrom(final String from)
	{
		this.from = from;
	}

	public final void setJoin(final String join)
	{
		this.join = join;
	}

    public String getName()
    {
        return name;
    }

    public String getSelect()
    {
        return select;
    }

    public String getHaving()
    {
        return having;
    }

    public String getOrderBy()
    {
        return orderBy;
    }

    public String getWhere()
    {
        return where;
    }

    public String getGroupBy()
    {
        return groupBy;
    }

    public String getLimit()
    {
        return limit;
    }

    public String getFrom()
    {
        return from;
    }

    public String getJoin()
    {
        return join;
    }
	
}
