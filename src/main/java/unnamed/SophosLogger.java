/*
 * Parses one log source whose lines carry a seconds count as the second token and a URL after a
 * configured keyword. The constructor names the current log file after the source. The two
 * overrides return each line's time in milliseconds and pass the URL, plus a protocol-or-URL value
 * chosen by the format settings, to the shared URL parser.
 */
package unnamed;

import wc.cf.server.cfsCfgMaster;
import wc.utils.logging.logging;

public class SophosLogger extends LogsMasterWithConfiguration {

    private static final String logSourceName = "logsSophos";

    public SophosLogger( cfsCfgMaster cfg ) {
        super( cfg );
        String sourceMethod = "constructor";
        if ( logging.getInstance().pdebugReady() ) {
            logging.getInstance().pdebug( logSourceName, sourceMethod, "BEGIN..." );
        }
        setCurrentLogfileName( logSourceName );
        if ( logging.getInstance().pdebugReady() ) {
            logging.getInstance().pdebug( logSourceName, sourceMethod, "END." );
        }
    }

    /**
     * 根据第二个字段的秒数生成时间
     * 1110454587  ---->   秒数
     *
     * 把秒转换设置毫秒  +  "000"的效果一样
     */
    @Override
    public long getDateTimeLong( String lineIn ) {
        // Seconds become milliseconds, so a token of 1110454587 yields 1110454587000.
        return DateFormatter2.parseLong( 0L, getToken( lineIn, 2 ) ) * 1000L;
    }

    /**
     * 获取url 这一段数据
     */
    @Override
    public void parseUrls( String aLineIn ) {
        String url = "";
        String urlDelimiter = parseConfig.tokenKeywords[ 5 ];
        int i = aLineIn.indexOf( urlDelimiter );
        // The check needs i > 0, so a keyword at position 0 is treated as absent and url stays
        // empty.
        if ( i > 0 ) {
            // Takes the space-separated token at index 2 of the text that starts at the keyword.
            url = StringUtil.getTokenIndex( aLineIn.substring( i, aLineIn.length() ), " ", 2 );
        }
        String urlOut = "";
        // 协议出来了进行处理
        if ( parseConfig.getCfgParser().getFormatData().lookupProtocolUsed() ) {
            // Token 4 is used unless the SSL-string setting is "url", which replaces it with the
            // extracted url.
            urlOut = getToken( aLineIn, 4 );
            if ( parseConfig.getCfgParser().getFormatData().sslStringWhereUsed() ) {
                if ( parseConfig.getCfgParser().getFormatData().sslStringWhereGet().equals(
                            "protocol" ) ) {
                } else if ( parseConfig.getCfgParser().getFormatData().sslStringWhereGet().equals(
                                        "url" ) ) {
                    urlOut = url;
                }
            }
        }
        masterConfig.dataSource.urlParser.setUrlWithMatchMode( url, urlOut, parseConfig.getSslString(), parseConfig.getSslStringHow(),
                   parseConfig.isAddHttpProtocol() );
    }
}
