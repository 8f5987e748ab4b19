/*
 * Accumulates a multi-line, FTP-style server reply across calls, tracking its numeric status and
 * whether the final line has arrived. appendMessage keeps the raw text for getMessage and scans it
 * line by line. The status and readiness checks read the result, and reset clears it for the next
 * reply.
 */
package unnamed;

import java.util.StringTokenizer;

public class ProxyReply
{
    private static final String LOG_SOURCE = "httpFtpHeader";
    public static final String LINE_BREAK = "\n";
    private StringBuffer buffer = null;
    private String pendingText = null;
    private int statusCode = -1;
    private boolean messageDone = false;

    public ProxyReply()
    {
        super();
        String method = "constructor";
        reset();
    }

    public void reset()
    {
        String method = "init";

        buffer = null;
        pendingText = null;
        statusCode = -1;
        messageDone = false;
    }

    public void appendMessage(String message)
    {
        String method = "messageSet";
        StringTokenizer tokenizer;
        String line;

        // Each chunk starts as not done, so a chunk holding only continuation lines clears a done
        // flag set by an earlier chunk.
        messageDone = false;
        if (buffer == null)
        {
            buffer = new StringBuffer();
        }
        buffer.append(message);

        //Parse it...
        tokenizer = new StringTokenizer(message, LINE_BREAK);
        while (tokenizer.hasMoreTokens())
        {
            line = tokenizer.nextToken();
            // Lines of five or more characters not starting with a space carry a code, and the
            // last such line in the chunk wins. "220-Welcome\n220 Ready\n" gives code 220 and
            // done, while "230-Hello" alone leaves the reply open.
            if (line.length() > 4 && line.charAt(0) != ' ')
            {
                this.statusCode = DateFormatter2.parseInt(-1, line.substring(0, 3));
                //A space after the code marks the last line of the reply
                if (line.charAt(3) == ' ')
                {
                    messageDone = true;
                }
            }
        }
    }

    public int getStatusCode()
    {
        return statusCode;
    }

    public String getMessage()
    {
        String result = "";

        if (buffer != null)
        {
            result = buffer.toString();
        }

        return result;
    }

    public boolean isMessageDone()
    {
        String method = "isMessageDone";

        return messageDone;
    }

    public boolean isReadyForNextCommand()
    {
        String method = "isFtpReadyForNextCommand";
        boolean ready = true;

        // Only codes of 400 and above block, so the initial -1 counts as ready.
        if (this.statusCode >= 400)
        {
            ready = false;
        }

        return ready;
    }

    public String dumpToString()
    {
        String method = "dumpToString";
        StringBuffer dumpList = new StringBuffer();

        dumpList.append("Status (");
        dumpList.append(getStatusCode());
        dumpList.append(") -> Message done (");
        dumpList.append(isMessageDone());
        dumpList.append(")\n(");
        dumpList.append(getMessage());
        dumpList.append(")");

        return dumpList.toString();
    }
}
