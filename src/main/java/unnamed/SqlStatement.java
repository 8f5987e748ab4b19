package unnamed;

/**
 * A named SQL statement of the program's database: its text, the number of parameters it takes
 * ("?" placeholders, or "{n}" for the ones formatted into the text) and whether its errors are
 * ignored (a file that starts with the line "-- ignoreErrors").
 */
public class SqlStatement
{
    private final String name;
    private final String sql;
    private final int paramCount;
    private final Boolean ignoreErrors;

    public SqlStatement(String name, String text)
    {
        this.name = name;
        String body = text.trim();
        // The marker must begin the trimmed text and its whole first line is dropped; text that is
        // only the marker line with no newline keeps that line, because indexOf gives -1 and
        // substring(0) keeps all.
        boolean ignore = body.startsWith("-- ignoreErrors");
        if (ignore)
        {
            body = body.substring(body.indexOf('\n') + 1).trim();
        }
        // Only one trailing semicolon is removed.
        if (body.endsWith(";"))
        {
            body = body.substring(0, body.length() - 1);
        }
        this.sql = body;
        this.ignoreErrors = Boolean.valueOf(ignore);
        int count = 0;
        // With any "{" in the text only the numbered "{n}" slots count, from {0} upwards, stopping
        // at the first missing index: "{0} {2}" counts 1, and any "?" is then ignored.
        if (body.indexOf('{') != -1)
        {
            while (body.indexOf("{" + count + "}") != -1)
            {
                count++;
            }
        }
        else
        {
            // Every "?" counts, including one inside a quoted string.
            for (int i = 0; i < body.length(); i++)
            {
                if (body.charAt(i) == '?')
                {
                    count++;
                }
            }
        }
        this.paramCount = count;
    }

    public String getName()
    {
        return name;
    }

    public String getSql()
    {
        return sql;
    }

    public int getParamCount()
    {
        return paramCount;
    }

    public Boolean isIgnoreErrors()
    {
        return ignoreErrors;
    }
}
