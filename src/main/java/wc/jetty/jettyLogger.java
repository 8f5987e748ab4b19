/*
 * Jetty request log that writes one line per request in an Apache-style access format. It writes
 * only when the medium profiling level is ready and the request path ends with one of the
 * extensions registered through setExtension. The line goes to the minimum log level under the tag
 * jettyQuercus.
 */
package wc.jetty;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.mortbay.component.AbstractLifeCycle;
import org.mortbay.jetty.Request;
import org.mortbay.jetty.RequestLog;
import org.mortbay.jetty.Response;

import unnamed.DateUtil;

import wc.utils.logging.logging;

public class jettyLogger extends AbstractLifeCycle implements RequestLog
{
    /**
     * While this set is empty, no request is logged.
     */
    private Set<String> extensionsToPrint=new HashSet<String>();

    public void setExtension(String extension)
    {
        extensionsToPrint.add(extension);
    }

    /**
     * Plain suffix match: ".php" matches "/a/index.php", and an entry without a dot such as "php"
     * would also match "/xphp".
     */
    private final boolean extensionCheck(String resource)
    {
        boolean allow=false;
        Iterator<String> ite = extensionsToPrint.iterator();

        while(ite.hasNext())
        {
            if(resource.endsWith(ite.next()))
            {
                allow=true;

                break;
            }
        }

        return allow;
    }

    public void log(Request request, Response response)
    {
        if(logging.getInstance().pmedReady())
        {
            {
                request.getPathInfo();

                // Uses the path info when there is one, and the full request URI otherwise.
                if(extensionCheck(request.getPathInfo() != null ? request.getPathInfo() : request.getRequestURI()))
                {
                    StringBuffer buf = new StringBuffer();

                    buf.append(request.getRemoteAddr());
                    buf.append(" ");

                    String user = request.getRemoteUser();

                    buf.append((user == null) ? "-" : user);
                    buf.append(" ");
                    buf.append(DateUtil.formatApacheLog(request.getTimeStamp()));
                    // The offset and closing bracket are fixed text added after the formatted
                    // timestamp.
                    buf.append(" -0000]");
                    buf.append(" ");
                    buf.append("\"");
                    buf.append(request.getMethod());
                    buf.append(" ");
                    buf.append(request.getRequestURL());
                    buf.append(" ");
                    buf.append(request.getProtocol());
                    buf.append("\"");
                    buf.append(" ");

                    int status=response.getStatus();

                    // A status that was never set, 0 or below, is logged as 404.
                    if(status <= 0)
                        status=404;

                    // Three digits are written by hand, so 200 becomes '2','0','0'; only the last
                    // three digits of the status appear.
                    buf.append((char) ('0' + ((status / 100) % 10)));
                    buf.append((char) ('0' + ((status / 10) % 10)));
                    buf.append((char) ('0' + (status % 10)));
                    buf.append(" ");

                    long responseLength=response.getContentCount();

                    // A negative count is logged as "-".
                    if(responseLength >= 0)
                    {
                        // Lengths up to 99999 are written digit by digit, skipping leading zeros;
                        // for 1234, the checks for more than 999, 99 and 9 write '1','2','3', and
                        // the last line writes '4'.
                        if(responseLength > 99999)
                            buf.append(Long.toString(responseLength));
                        else
                        {
                            if(responseLength > 9999)
                                buf.append((char) ('0' + ((responseLength / 10000) % 10)));

                            if(responseLength > 999)
                                buf.append((char) ('0' + ((responseLength / 1000) % 10)));

                            if(responseLength > 99)
                                buf.append((char) ('0' + ((responseLength / 100) % 10)));

                            if(responseLength > 9)
                                buf.append((char) ('0' + ((responseLength / 10) % 10)));

                            buf.append((char) ('0' + (responseLength % 10)));
                        }
                    }
                    else
                        buf.append("-");

                    buf.append(" ");

                    String ct=response.getContentType();

                    // A missing content type is logged as "_".
                    buf.append(ct == null ? "_" : ct);
                    buf.append(" ");
                    buf.append("\"");
                    // If the User-Agent header is missing, StringBuffer writes the text null
                    // between the quotes.
                    buf.append(request.getHeader("User-Agent"));
                    buf.append("\"");
                    logging.getInstance().pmin("jettyQuercus", "logHit", buf.toString());
                }
            }
        }
    }

    /**
     * @see org.mortbay.component.AbstractLifeCycle#doStart()
     */
    @Override
    public void doStart() throws Exception
    {
        super.start();
    }

    /**
     * @see org.mortbay.component.AbstractLifeCycle#doStop()
     */
    @Override
    public void doStop() throws Exception
    {
        super.stop();
    }

}
