package unnamed;

import java.lang.reflect.Constructor;

import wc.cf.server.cfsCfgMaster;
import wc.utils.logging.logging;

/**
 * The built-in logfile types: for each its name (what a logfile configuration keeps as its
 * typeOfProxy), the parser class that reads it, whether its logs are files, database tables or
 * XML, the folder its logs are usually in and the date format it is read with. Types that are
 * not built in come from the logfile format registry (LogConfigRegistry).
 */
public final class ProxyType
{
    /**
     * Used only by createParser's error log.
     */
    private static final String logTag = "proxyType";

    /**
     * Returned by getTypeName and getDefaultPath(int) for an index outside the table; it is not an
     * entry itself, so lookups by this name find nothing.
     */
    public static final String UNKNOWN = "UNKNOWN Proxy";

    /**
     * Values of Type.kind; isSqlType and isXmlProxy test DATABASE and XML, and TEXT is everything
     * else.
     */
    private static final int TEXT = 0;
    private static final int DATABASE = 1;
    private static final int XML = 2;

    /**
     * One row of the table: display name, simple class name of its parser in this package, kind,
     * usual log folder, default date-format index and what isDateFormatConfigurable and
     * needsDateFormat report.
     */
    private static final class Type
    {
        final String name;
        final String parser;
        final int kind;
        final String defaultPath;
        final int dateFormat;
        final boolean dateConfigurable;

        Type(String name, String parser, int kind, String defaultPath, int dateFormat, boolean dateConfigurable)
        {
            this.name = name;
            this.parser = parser;
            this.kind = kind;
            this.defaultPath = defaultPath;
            this.dateFormat = dateFormat;
            this.dateConfigurable = dateConfigurable;
        }
    }

    private static final int US = CategoryConstants.dateUsIndex;
    private static final int EURO = CategoryConstants.dateEuroIndex;

    // database types, in the order the logfile manager checks them (first to sixth)
    private static final String ISA_MSDE_DATABASE = "Microsoft ISA Server (MSDE Database)";
    private static final String TMG_SQL_DATABASE = "Microsoft Forefront TMG (SQL Server Database)";
    private static final String MSDE_DATABASE = "Microsoft ISA Server (MSDE Local Server)";
    private static final String ISA_SQL_DATABASE = "Microsoft ISA Server (SQL Server Database)";
    private static final String WATCHGUARD_POSTGRESQL = "WatchGuard (PostgreSQL Database)";
    private static final String WEBSENSE = "Websense (SQL Server Database)";
    private static final String FIREBOX_XML = "WatchGuard Firebox (XML)";
    private static final String SQUID = "Squid";
    private static final String SQUID_NATIVE = "Squid (Native)";
    private static final String SQUID_COMMON = "Squid (Common)";
    private static final String SQUID_CONNECT = "Squid (Connect)";
    private static final String BLUE_COAT = "Blue Coat";
    /**
     * A label only, not a row of the table, so find returns null for it.
     */
    private static final String BLUE_COAT_NOSTEM_NAME = "Blue Coat (No Stems)";

    /**
     * A type's index is its position here, so the int lookups depend on this order; inserting or
     * moving a row changes which type every stored index means. Names are matched ignoring case
     * and the first match wins, so names must stay distinct that way.
     */
    private static final Type[] types = {
        new Type(SQUID, "SquidProxyLogger", TEXT, "/var/log/squid", US, false),
        new Type(SQUID_NATIVE, "SquidProxyLogParser", TEXT, "/var/log/squid", US, false),
        new Type(SQUID_COMMON, "SquidProxyLogParser", TEXT, "/var/log/squid", US, false),
        new Type(SQUID_CONNECT, "SquidProxyLogParser", TEXT, "/var/log/squid", US, false),
        new Type(BLUE_COAT, "BlueCoatSystems2Parser", TEXT, "", US, false),
        new Type("Blue Coat (Main)", "BlueCoatSystems3Parser", TEXT, "", US, false),
        new Type("Blue Coat (CSV)", "BlueCoatSystemsCsvParser", TEXT, "", US, false),
        new Type("Borderware Firewall", "BorderwareFirewallParser", TEXT, "", US, true),
        new Type("CacheFlow", "CacheFlowProxyParser", TEXT, "", US, false),
        new Type("Cisco Cache Engine", "CiscoCacheEngineParser", TEXT, "", US, false),
        new Type("CyBlock Appliance", "CyBlockApLogParser", TEXT, "", US, false),
        new Type("CyBlock Proxy", "CyBlockSaLogParser", TEXT, "", US, false),
        new Type("Cyfin Proxy", "CyfinSaLogParser", TEXT, "", US, false),
        new Type("Dell PowerApp.cache", "DellPowerAppCacheLogParser", TEXT, "", US, true),
        new Type("Microsoft Forefront TMG (TMG Format)", "ForefrontTmgLogParser", TEXT, "", US, false),
        new Type("Microsoft Forefront TMG (Extended Format)", "ForefrontTmgExtParser", TEXT, "", US, false),
        new Type(TMG_SQL_DATABASE, "ForefrontTmgSqlDatabaseLogs", DATABASE, "", US, false),
        new Type("Gauntlet Firewall", "GauntletFirewallParser", TEXT, "", US, true),
        new Type("HellGate Appliance", "HellGateApplianceParser", TEXT, "", US, false),
        new Type("iPlanet Proxy", "IPlanetProxyParser", TEXT, "", US, true),
        new Type("Inktomi Traffic Server", "InktomiTrafficServerParser", TEXT, "", US, false),
        new Type("Interlock Firewall", "InterlockFirewallParser", TEXT, "", US, true),
        new Type("iPrism (Syslog)", "IprismSyslogParser", TEXT, "", US, false),
        new Type("Microsoft ISA Server (ISA Format)", "IsaFormatLog", TEXT, "", US, false),
        new Type("Microsoft ISA Server (Extended Format)", "IsaExtendedFormatLog", TEXT, "", US, false),
        new Type(ISA_MSDE_DATABASE, "IsaServerMsdeDatabaseLogs", DATABASE, "", US, false),
        new Type("Microsoft ISA Server (MSDE Remote Server)", "IsaServerMsdeRemoteLogParser", TEXT, "", US, false),
        new Type(MSDE_DATABASE, "MsdeDatabaseLog", DATABASE, "", US, false),
        new Type(ISA_SQL_DATABASE, "IsaServerSqlDatabaseLogParser", DATABASE, "", US, false),
        new Type("Microsoft Proxy Server", "MicrosoftProxyLogParser", TEXT, "", US, true),
        new Type("MIMEsweeper", "MimeSweeperWebLog", TEXT, "", US, true),
        new Type("NetCache", "NetCacheProxyLog", TEXT, "", US, false),
        new Type("Netscape Proxy", "NetscapeProxyLog", TEXT, "", US, true),
        new Type("Novell ICS", "NovellIcsLog", TEXT, "", US, false),
        new Type("Raptor Firewall", "RaptorFirewallLogParser", TEXT, "", US, true),
        new Type("SecureZone Firewall", "SecureZoneFirewallLogParser", TEXT, "", US, true),
        new Type("Sidewinder Firewall", "SidewinderFirewallLogParser", TEXT, "", US, true),
        new Type("Sidewinder Firewall 5.x", "SidewinderFirewall5XLogParser", TEXT, "", US, true),
        new Type("Sidewinder Firewall G2", "SidewinderFirewallG2LogParser", TEXT, "", US, true),
        new Type("SmartFilter", "SmartFilterPlugin", TEXT, "", US, false),
        new Type("SmartReporter", "SmartReporterPlugin", TEXT, "", US, false),
        new Type("SonicWALL", "SonicWallApplianceLog", TEXT, "", US, false),
        new Type("Sun ONE Proxy", "SunOneProxyLogParser", TEXT, "", US, true),
        new Type("Symantec Firewall", "SymantecFirewallLogParser", TEXT, "", US, true),
        new Type("Symantec Gateway", "SymantecGatewayLogParser", TEXT, "", US, true),
        new Type("Symantec Web Security", "SymantecWebSecurityParser", TEXT, "", US, false),
        new Type("Syslog", "SyslogParser", TEXT, "/var/log", US, false),
        new Type("Trend Micro IWSS", "TrendMicroIwssParser", TEXT, "", US, false),
        new Type("Volera Excelerator", "VoleraExtendedParser", TEXT, "", US, false),
        new Type("WatchGuard Firebox (Text)", "WatchGuardFireboxTextParser", TEXT, "", US, true),
        new Type(FIREBOX_XML, "FireboxXmlParser", XML, "", US, false),
        new Type(WATCHGUARD_POSTGRESQL, "WatchGuardPostgreSqlParser", DATABASE, "", US, false),
        new Type(WEBSENSE, "WebsenseParser", DATABASE, "", US, false),
        new Type("WinRoute Firewall", "WinRouteFirewallParser", TEXT, "", EURO, true),
        new Type("WinGate", "WingateProxyParser", TEXT, "", US, true),
        new Type("AltaVista Firewall", "AltaVistaProxyParser", TEXT, "", US, false),
        new Type("Apache Proxy", "ApacheProxyParser", TEXT, "", US, false),
        new Type("Astaro Security Gateway", "AstaroSecurityParser", TEXT, "", US, false),
        new Type("Avirt Proxy", "AvirtProxyParser", TEXT, "", US, true),
        new Type("Barracuda Web Filter", "BarracudaNetworksParser", TEXT, "", US, false),
        new Type("Novell BorderManager", "BorderManagerProxyParser", TEXT, "", US, false),
        new Type("Check Point Firewall", "CheckPointFirewallParser", TEXT, "", US, false),
        new Type("Custom Log Reader", "ClReaderLogParser", TEXT, "", US, false),
        new Type("CSM Proxy", "CsmProxyLogParser", TEXT, "", US, false),
        new Type("CyberGuard Firewall", "CyberGuardFirewallLogParser", TEXT, "", US, false),
        new Type("FortiGate", "FortiGateLogs", TEXT, "", US, false),
        new Type("IBM WebSphere Traffic Express", "IbmWteProxyParser", TEXT, "", US, false),
        new Type("InterScan VirusWall", "InterscanViruswallLogParser", TEXT, "", US, true),
        new Type("IronPort Appliance", "IronPortApplianceLog", TEXT, "", US, false),
        new Type("Microsoft ISA Server (MSDE Format)", "MsdeLocalServerFormatLog", TEXT, "", US, false),
        new Type("8e6 Appliance", "Logs8e6Parser", TEXT, "", US, false),
        new Type("eBorder Server", "LogsEborderServerParser", TEXT, "", US, true),
        new Type("Phion Firewall", "PhionFirewallLog", TEXT, "", US, false),
        new Type("SmartFilter (Log)", "SmartFilterLogParser", TEXT, "", US, false),
        new Type("Sophos", "SophosLogger", TEXT, "", US, false),
        new Type("Trend Micro Firewall", "TrendMicroFirewallLogParser", TEXT, "", US, true),
        new Type("Trend Micro IWSA", "TrendMicroIwsaLogParser", TEXT, "", US, false),
        new Type("Volera Excelerator (Common)", "VoleraCommonParser", TEXT, "", US, false),
        new Type("Firebox (NetIQ)", "WatchGuardNetiqParser", TEXT, "", US, false),
        new Type("Firebox (Syslog)", "WatchGuardSyslogParser", TEXT, "", US, false),
        new Type("WebSweeper", "WebSweeperParser", TEXT, "", US, true),
        new Type("Webwasher", "WebwasherGatewayParser", TEXT, "", US, false),
        new Type("Webwasher 7", "WebwasherGatewayV7Parser", TEXT, "", US, false),
        new Type("WinProxy", "WinproxyProxyParser", TEXT, "", US, true),
    };

    /**
     * Holds only static lookups, so it is never instantiated.
     */
    private ProxyType()
    {
    }

    /**
     * Linear, case-insensitive, first match; null for a null or unlisted name.
     */
    private static Type find(String name)
    {
        if (name != null)
        {
            for (Type type : types)
            {
                if (type.name.equalsIgnoreCase(name))
                {
                    return type;
                }
            }
        }
        return null;
    }

    /**
     * Null for any index outside 0..length-1, so the int lookups fall back instead of throwing.
     */
    private static Type find(int index)
    {
        return (index >= 0 && index < types.length) ? types[index] : null;
    }

    // ------------------------------------------------------------------------------------------
    // the list

    public static String[] getAllTypeNames()
    {
        // A new array per call, so callers may change it without touching the table.
        String[] names = new String[types.length];
        for (int i = 0; i < types.length; i++)
        {
            names[i] = types[i].name;
        }
        return names;
    }

    public static String[] getLogTypes()
    {
        return getAllTypeNames();
    }

    public static String getTypeName(int index)
    {
        Type type = find(index);
        return type == null ? UNKNOWN : type.name;
    }

    public static String getTypeLabel(String name)
    {
        // Only the registry's Blue Coat no-stem name is relabelled; any other name comes back
        // unchanged.
        return BLUE_COAT_NOSTEM.equals(name) ? BLUE_COAT_NOSTEM_NAME : name;
    }

    public static String getDefaultPath(int index)
    {
        Type type = find(index);
        // An unlisted index gives UNKNOWN here, whereas the by-name form gives "", so callers of
        // each must check for different fallbacks.
        return type == null ? UNKNOWN : type.defaultPath;
    }

    public static String getDefaultPath(String name)
    {
        Type type = find(name);
        return type == null ? "" : type.defaultPath;
    }

    public static String getDefaultPathName(String name)
    {
        return getDefaultPath(name);
    }

    public static int getDefaultDateFormat(int index)
    {
        Type type = find(index);
        // Unlisted indexes and names both fall back to the US date format.
        return type == null ? CategoryConstants.dateUsIndex : type.dateFormat;
    }

    public static int getDateFormatIndex(String name)
    {
        Type type = find(name);
        return type == null ? CategoryConstants.dateUsIndex : type.dateFormat;
    }

    public static boolean isDateFormatConfigurable(int index)
    {
        Type type = find(index);
        // Unlisted types are not configurable.
        return type != null && type.dateConfigurable;
    }

    public static boolean needsDateFormat(String name)
    {
        Type type = find(name);
        return type != null && type.dateConfigurable;
    }

    /** the parser of a built-in type, made for the configuration master and the date format */
    public static LogfileParser createParser(cfsCfgMaster cfg, String name, int dateFormatIndex)
    {
        Type type = find(name);
        if (type == null)
        {
            return null;
        }
        try
        {
            // The parser class must live in package unnamed under the exact simple name in the
            // table, and must be a LogfileParser or the cast fails.
            Class<?> parserClass = Class.forName("unnamed." + type.parser);
            // Only public constructors are seen. The first one taking (cfsCfgMaster, int) or
            // (cfsCfgMaster) that getConstructors returns is used, and that order is unspecified;
            // the one-argument form ignores dateFormatIndex.
            for (Constructor<?> constructor : parserClass.getConstructors())
            {
                Class<?>[] params = constructor.getParameterTypes();
                if (params.length == 2 && params[0] == cfsCfgMaster.class && params[1] == int.class)
                {
                    // The int is boxed for reflection and unboxed again by newInstance.
                    return (LogfileParser) constructor.newInstance(cfg, Integer.valueOf(dateFormatIndex));
                }
                if (params.length == 1 && params[0] == cfsCfgMaster.class)
                {
                    return (LogfileParser) constructor.newInstance(cfg);
                }
            }
        }
        catch (Exception ex)
        {
            // A missing class, a failing constructor or a wrong cast is logged and gives null;
            // errors such as a failed static initializer are not Exceptions and propagate.
            if (logging.getInstance().perrReady())
            {
                logging.getInstance().perrStackTrace(logTag, "createParser", ex);
            }
        }
        // Also reached without a log when the class has neither constructor form.
        return null;
    }

    // ------------------------------------------------------------------------------------------
    // kinds of types

    private static boolean has(String name, String part)
    {
        // Case-sensitive substring match, unlike find; null gives false. Several families can
        // match one name: "Microsoft ISA Server (MSDE Database)" is both isIsa and isMsde.
        return name != null && name.indexOf(part) != -1;
    }

    public static boolean isTmg(String name) { return has(name, "Forefront TMG"); }
    public static boolean isTmgType(String name) { return isTmg(name); }
    public static boolean isIsa(String name) { return has(name, "ISA Server"); }
    public static boolean isIsaType(String name) { return isIsa(name); }
    public static boolean isMsde(String name) { return has(name, "MSDE"); }
    public static boolean isWebSense(String name) { return has(name, "Websense"); }
    public static boolean isWebSenseType(String name) { return isWebSense(name); }
    public static boolean isWatchguard(String name) { return has(name, "WatchGuard"); }
    public static boolean isWatchguardType(String name) { return isWatchguard(name); }
    /**
     * Matches the TMG, ISA and Websense SQL Server database names, but not the WatchGuard
     * PostgreSQL one.
     */
    public static boolean isSqlServer(String name) { return has(name, "SQL Server"); }
    public static boolean isSqlServerType(String name) { return isSqlServer(name); }

    /** whether the type's logs are database tables */
    public static boolean isSqlType(String name)
    {
        // Tests the table's kind, not the name: "Microsoft ISA Server (MSDE Remote Server)" is
        // TEXT though isMsde is true, and "WatchGuard (PostgreSQL Database)" is DATABASE though
        // isSqlServer is false.
        Type type = find(name);
        return type != null && type.kind == DATABASE;
    }

    public static boolean isXmlProxy(String name)
    {
        Type type = find(name);
        return type != null && type.kind == XML;
    }

    /**
     * These compare the whole name ignoring case, unlike the substring checks above.
     */
    public static boolean isFireboxProxy(String name) { return FIREBOX_XML.equalsIgnoreCase(name); }
    public static boolean isFirstDbProxy(String name) { return ISA_MSDE_DATABASE.equalsIgnoreCase(name); }
    public static boolean isSecondDbProxy(String name) { return TMG_SQL_DATABASE.equalsIgnoreCase(name); }
    public static boolean isThirdDbProxy(String name) { return MSDE_DATABASE.equalsIgnoreCase(name); }
    public static boolean isFourthDbProxy(String name) { return ISA_SQL_DATABASE.equalsIgnoreCase(name); }
    public static boolean isFifthDbProxy(String name) { return WATCHGUARD_POSTGRESQL.equalsIgnoreCase(name); }
    public static boolean isSixthDbProxy(String name) { return WEBSENSE.equalsIgnoreCase(name); }

    // the Squid and Blue Coat variants the parsers tell apart
    public static String getTypeOne() { return SQUID; }
    public static String getTypeTwo() { return SQUID_NATIVE; }
    public static String getTypeThree() { return SQUID_COMMON; }
    public static String getTypeSpecial() { return SQUID_CONNECT; }
    public static String blueCoatType() { return BLUE_COAT; }

    /** the format registry's name of the Blue Coat logs without stems */
    public static final String BLUE_COAT_NOSTEM = LogConfigRegistry.DEFAULT_CONFIG_NAME;

    /**
     * Gives the display label, not the registry name BLUE_COAT_NOSTEM that getTypeLabel maps from.
     */
    public static String getBlueCoatNoStemName() { return BLUE_COAT_NOSTEM_NAME; }
}
