/*
 * Status-line view of HttpHeader: firstToken holds the version, secondToken the status code and
 * thirdToken the reason text.
 */
package unnamed;

public class HttpResponseHeader extends HttpHeader
{
    private static final String LOG_SOURCE = "httpHeaderResponse";

    public HttpResponseHeader()
    {
        super();
        reset();
    }

    @Override
    public String getVersion()
    {
        return super.firstToken;
    }

    @Override
    public void onLeadingContinuation(String leadingField)
    {
        // Appends continuation text straight onto the reason text, with no separator.
        super.thirdToken = super.thirdToken + leadingField;
    }

    @Override
    public boolean isBodyForbidden()
    {
        boolean bodyForbidden;

        // Only 1xx, 204 and 304 forbid a body: "101" gives true, while "200" or a null code give
        // false.
        bodyForbidden = (secondToken != null);
        if (bodyForbidden)
        {
            bodyForbidden = (secondToken.startsWith("1") | (secondToken.equals("204")
                    | (secondToken.equals("304"))));
        }

        return bodyForbidden;
    }

    @Override
    public void onHeadersParsed()
    {
        // Overwrites the parsed version; onFinished does the same with "HTTP/1.0".
        super.firstToken = "HTTP/1.1";
    }

    @Override
    public void onFinished()
    {
        super.firstToken = "HTTP/1.0";
    }

    @Override
    public String describeHeaders()
    {
        return buildHeaderText(getFirstLine());
    }

    public String getStatusCode()
    {
        return super.secondToken;
    }

    public String getStatusText()
    {
        return super.thirdToken;
    }
}
