/*
 * Renders and applies an admin page that sets how downloads reach the remote servers: either a
 * direct connection or an HTTP proxy with host, port, domain, username and password, plus HTTP url
 * and FTP fields that appear only when ftpEnabled is true. A GET runs buildDefaultPage, which
 * calls buildSettingsForm to render each field's HTML from the current config into instance fields
 * and to fill scriptBuffer, then assembles the page, body, form and sections from those strings.
 * initialize reads the submitted CGI parameters, treats the text "EMPTY" as absent, writes the
 * values into the config and a plugin entry, then resets the lists. On a POST, getContent stores a
 * DownloadSettingsTestJob in the session unless one there has not finished, and returns the test
 * page instead of the form. The label table is static and filled once, so every instance shares
 * it.
 */
package wc.browser.setup;

import unnamed.PropertyTable;
import unnamed.DownloadSettingsTestJob;
import unnamed.DateFormatter2;
import unnamed.BrowserPage;
import unnamed.SubmitButton;
import unnamed.ErrorPopup;
import unnamed.CloseButton;
import unnamed.DataLabel;
import unnamed.ErrorMessageLabel;
import unnamed.OkMessageLabel;
import unnamed.WarningMessageLabel;
import unnamed.PasswordField;
import unnamed.WebApplication;
import unnamed.WebMenuBuilder;

import wc.utils.array.array;
import wc.utils.jobqueue.jobQueue;
import wc.utils.list.listhackInterface;
import wc.utils.list.pluginCfgData;
import wc.utils.logging.logging;
import wc.utils.wfw.wfwBody;
import wc.utils.wfw.wfwButton;
import wc.utils.wfw.wfwCheckbox;
import wc.utils.wfw.wfwForm;
import wc.utils.wfw.wfwHidden;
import wc.utils.wfw.wfwPage;
import wc.utils.wfw.wfwPulldown;
import wc.utils.wfw.wfwRadio;
import wc.utils.wfw.wfwSection;
import wc.utils.wfw.wfwTextEntry;

/**
 Setup page for the download connection settings: direct connection or
 HTTP proxy, and optionally the HTTP url and FTP settings.
 */
public class browserDownloadSettings extends BrowserPage
{
    /**
     * Class name passed to the error log calls in initialize.
     */
    private static final String className = "browserDownloadSettings";
    
    /**
     * When false, initialize ignores the HTTP url and FTP parameters, and the form renders neither
     * the HTTP url field nor the FTP section.
     */
    private boolean ftpEnabled=false;    // used to remove download by ftp items
    /**
     * Passed as the build argument to the five proxy fields: 0 when the HTTP proxy is chosen, 2
     * for a direct connection. initialize and the radio branch of buildSettingsForm set it; the
     * licensed branch leaves it as it was.
     */
    private int proxyMode=0;             // used to inactivate proxy settings section
    

    // holds the script that enables or disables the proxy fields
    private StringBuffer scriptBuffer=null;

    
    /**
     * HTML for a clickable div that points the opener window at the manual url list download page
     * and then closes the parent window; buildSubmitResults renders it as a data label.
     */
    private static final String manualDownloadLink="<div class=\"bodylink1\" onMouseOver=\"this.style.cursor='hand';\" " +
                                        "onClick=\"window.opener.document.location.replace( '" +
                                        "/administration/urllist/download/manual/index.html" +
                                        "' );javascript:window.parent.close();\">Click here to manually download URL list</div>";
    
    // labels
    private static final int titleId=0;
    /**
     * Each id indexes one entry of labels, which holds a default text and a properties key; the
     * ids run from 0 to 24 without gaps.
     */
    private static final int httpSectionId=1;
    private static final int httpUrlId=2;
    private static final int proxySectionId=3;
    private static final int proxyChoiceId=4;
    private static final int directConnectionId=5;
    private static final int proxyHttpId=6;
    private static final int httpProxySectionId=7;
    private static final int proxyHostId=8;
    private static final int proxyPortId=9;
    private static final int proxyDomainId=10;
    private static final int proxyUsernameId=11;
    private static final int proxyPasswordId=12;
    private static final int ftpSectionId=13;
    private static final int ftpServerId=14;
    private static final int ftpLoginId=15;
    private static final int ftpPasswordId=16;
    private static final int ftpDirectoryId=17;
    private static final int nicBindId=18;
    private static final int portBindId=19;
    private static final int submitTitleId=20;
    private static final int submitSectionId=21;
    private static final int statusLabelId=22;
    private static final int statusDataId=23;
    private static final int quickLinkId=24;
    /**
     * Number of label ids, used to size the table; a new label needs a new id below this value,
     * and this value raised by one.
     */
    private static final int labelCount=25;

    /**
     * Shared by all instances and filled only by the first constructor call, so label text read
     * from properties is fixed after that call.
     */
    public static PropertyTable labels=null;

    // built html
    private String connectionChoiceHtml=null;
    /**
     * The html strings below are rendered by buildSettingsForm or buildSubmitResults and read by
     * buildDefaultPage; the FTP and HTTP url strings stay null unless ftpEnabled is true.
     */
    private String httpUrlHtml=null;
    private String proxyHostHtml=null;
    private String proxyPortHtml=null;
    private String proxyDomainHtml=null;
    private String proxyUsernameHtml=null;
    private String proxyPasswordHtml=null;
    private String ftpServerHtml=null;
    private String ftpLoginHtml=null;
    private String ftpPasswordHtml=null;
    private String ftpDirectoryHtml=null;
    private String nicBindHtml=null;
    private String portBindHtml=null;
    /**
     * Set only when the list is not disabled; when it is non-null, buildDefaultPage adds an Error
     * section above the connection choice.
     */
    private String errorHtml=null;
    private String submitStatusHtml=null;
    private String manualLinkHtml=null;
    
    /**
     creates the page without a context
     */
    public browserDownloadSettings()
    {
        
    }


    /**
     creates the page with the passed context

     @param newContext - the context to create page with
     */
    public browserDownloadSettings( WebApplication newContext )
    {
        // The context must be set before createComponents and before any page method, since they
        // all read it.
        super.context=newContext;
        // Only the first instance builds the table; later instances reuse it.
        if ( labels==null )
        {
            labels=new PropertyTable();
            // Prepares the shared table with labelCount entries, starting at titleId, before the
            // defaults and keys are set.
            applyPosition( labels, labelCount, titleId );
            buildLabels();
        }
        // Widgets are created fresh for each instance, unlike the shared labels.
        createComponents();
    }

    /**
     builds the labels for this page
     */
    private void buildLabels()
    {
    	// Two property paths are set, the fixed screen set and the inherited endPosition, before
    	// any key is filled.
    	labels.setPropertiesPath( "webServerBrowserScreens" );
    	labels.setPropertiesPath( super.endPosition );
    	
        labels.setDefault( titleId, "Setup - Download Settings" );
        labels.setKey( titleId, "setup.downloadsettings.title" );

        labels.setDefault( httpSectionId, "HTTP" );
        labels.setKey( httpSectionId, "setup.downloadsettings.http.section.title" );

        labels.setDefault( httpUrlId, "HTTP URL:" );
        labels.setKey( httpUrlId, "setup.downloadsettings.http.url.label" );

        // Each pair gives the fallback text and the key that fillFromProperties uses to look the
        // text up.
        labels.setDefault( proxySectionId, "Select Internet Connection to Sampleco Download Servers" );
        labels.setKey( proxySectionId, "setup.downloadsettings.proxy.section.title" );

        labels.setDefault( proxyChoiceId, "Choice:" );
        labels.setKey( proxyChoiceId, "setup.downloadsettings.proxy.choice.label" );

        labels.setDefault( directConnectionId, "Direct connection" );
        labels.setKey( directConnectionId, "setup.downloadsettings.proxy.direct.label" );

        // This text is also the value posted for the proxy option, and initialize compares the
        // submitted choice against it, so changing the label or its property changes what counts
        // as choosing the proxy.
        labels.setDefault( proxyHttpId, "Use an HTTP proxy" );
        labels.setKey( proxyHttpId, "setup.downloadsettings.proxy.proxy.http.label" );

        labels.setDefault( httpProxySectionId, "HTTP Proxy Settings" );
        labels.setKey( httpProxySectionId, "setup.downloadsettings.proxy.http.section.title" );

        labels.setDefault( proxyHostId, "Proxy Host:" );
        labels.setKey( proxyHostId, "setup.downloadsettings.proxy.host.label" );

        labels.setDefault( proxyPortId, "Proxy Port:" );
        labels.setKey( proxyPortId, "setup.downloadsettings.proxy.port.label" );

        labels.setDefault( proxyDomainId, "Domain:" );
        labels.setKey( proxyDomainId, "setup.downloadsettings.proxy.domain.label" );

        labels.setDefault( proxyUsernameId, "Username:" );
        labels.setKey( proxyUsernameId, "setup.downloadsettings.proxy.username.label" );

        labels.setDefault( proxyPasswordId, "Password:" );
        labels.setKey( proxyPasswordId, "setup.downloadsettings.proxy.password.label" );

        labels.setDefault( ftpSectionId, "FTP (used if HTTP fails)" );
        labels.setKey( ftpSectionId, "setup.downloadsettings.ftp.section.title" );

        labels.setDefault( ftpServerId, "FTP Server:" );
        labels.setKey( ftpServerId, "setup.downloadsettings.ftp.server.label" );

        labels.setDefault( ftpLoginId, "FTP Login (encrypted):" );
        labels.setKey( ftpLoginId, "setup.downloadsettings.ftp.login.label" );

        labels.setDefault( ftpPasswordId, "FTP Password (encrypted):" );
        labels.setKey( ftpPasswordId, "setup.downloadsettings.ftp.pass.label" );

        labels.setDefault( ftpDirectoryId, "FTP Directory:" );
        labels.setKey( ftpDirectoryId, "setup.downloadsettings.ftp.dir.label" );

        labels.setDefault( nicBindId, "Bound To NIC Card:" );
        labels.setKey( nicBindId, "setup.downloadsettings.ftp.nic.label" );

        labels.setDefault( portBindId, "Bound To Port:" );
        labels.setKey( portBindId, "setup.downloadsettings.ftp.port.label" );


        // The remaining labels serve the results view shown after a submit.
        labels.setDefault( submitTitleId, "Setup - Download Settings - Results" );
        labels.setKey( submitTitleId, "setup.downloadsettings.submit.setup.title" );

        labels.setDefault( submitSectionId, "Download Settings Result" );
        labels.setKey( submitSectionId, "setup.downloadsettings.submit.section.title" );

        labels.setDefault( statusLabelId, "Status:" );
        labels.setKey( statusLabelId, "setup.downloadsettings.submit.status.label" );

        labels.setDefault( statusDataId, "Download Settings modified successfully" );
        labels.setKey( statusDataId, "setup.downloadsettings.submit.status.data" );

        labels.setDefault( quickLinkId, "Quick Link:" );
        labels.setKey( quickLinkId, "setup.downloadsettings.submit.quicklink.label" );
        
        // Runs after every key and default is set, so each entry can be replaced by its property
        // value.
        labels.fillFromProperties();
    }


    /**
     creates components used on this page
     */
    private void createComponents()
    {
        // Each inherited widget field gets one instance, and several field names differ from their
        // widgets: solutionBlock is a password field, selector a data label, counter an error
        // label, elementBase the submit button and fieldGroup a close button.
        super.page=new wfwPage();
        super.body=new wfwBody();
        super.view=new ErrorPopup();
        super.form=new wfwForm();
        super.section=new wfwSection();
        super.textEntry=new wfwTextEntry();
        super.solutionBlock=new PasswordField();
        super.button=new wfwButton();
        super.radio=new wfwRadio();
        super.checkbox=new wfwCheckbox();
        super.elementBase=new SubmitButton();
        this.hidden=new wfwHidden();
        this.pulldown=new wfwPulldown();
        super.dateField=new OkMessageLabel();
        super.timeField=new WarningMessageLabel();
        super.counter=new ErrorMessageLabel();
        super.selector=new DataLabel();
        super.fieldGroup=new CloseButton();
    }


    /**
     Used to put data into this screen's configuration

     @throws Exception if applying the settings fails
     */
    @Override
    public void initialize()
    throws Exception
    {
        // The plugin entry receives the HTTP url and FTP directory, so it is looked up, by a fixed
        // plugin name, before any parameter is read.
        pluginCfgData plugin=listhackInterface.getInstance().getPlugin( "Standard Wavecrest URL List" );

        // Any exception from the parameter handling is logged as a message and a stack trace, then
        // rethrown to the caller.
        try
        {
            // Absent parameters come back as the text "EMPTY"; when no protocol is posted, the
            // config falls back to HTTP.
            if ( this.context.cgiParser.getDownloadProtocol().equals( "EMPTY" ) )
            {
                this.context.config.setDownloadProtocol( "HTTP" );
            }
            else
            {
                // Any other posted protocol is stored as given.
                this.context.config.setDownloadProtocol( this.context.cgiParser.getDownloadProtocol() );
            }


            // When no proxy choice is posted, the proxy setting and proxyMode stay as they were.
            if ( !this.context.cgiParser.getParameter( this.context.cgiParser.getProxyChoiceName() ).equals( "EMPTY" ) )
            {
                // Example: a post with the proxy radio selected carries the text "Use an HTTP
                // proxy" (or its property value), which matches here and turns the proxy on.
                if ( this.context.cgiParser.getParameter( this.context.cgiParser.getProxyChoiceName() ).equals( labels.getValue( proxyHttpId ) ) )
                    {
                        this.context.config.useHttpProxySet( "true" );
                        proxyMode=0;
                    }
                    else
                    {
                        // Any posted choice other than the proxy label, including the direct
                        // label, means a direct connection.
                        this.context.config.useHttpProxySet( "false" );
                        proxyMode=2;
                    }
            }

            // the http url field is only on the form when ftp is enabled
            if ( this.ftpEnabled ) plugin.remoteUrlSet( this.context.cgiParser.getHttpUrlValue() );

            // only update fields if proxy mode selected
            if ( this.context.config.isUseHttpProxy() )
            {
                // Each proxy field is written only while the proxy is on, so switching to a direct
                // connection keeps the stored host, port, domain, username and password.
                if ( !this.context.cgiParser.getParameter( "proxyhost" ).equals( "EMPTY" ) )
                {
                    this.context.config.httpProxyHostSet( this.context.cgiParser.getParameter( "proxyhost" ) );
                }
                else this.context.config.httpProxyHostSet( "" );
            }

            // The raw port text and 8080 are handed to DateFormatter2.parseInt, and its result
            // becomes the proxy port.
            if ( this.context.config.isUseHttpProxy() ) this.context.config.httpProxyPortSet( DateFormatter2.parseInt( 8080, this.context.cgiParser.getParameter( "proxyport" ) ) );

            if ( this.context.config.isUseHttpProxy() )
            {
                // An absent domain clears the stored value to an empty string rather than leaving
                // it unchanged; host and username do the same.
                if ( !this.context.cgiParser.getParameter( "domain" ).equals( "EMPTY" ) )
                {
                    this.context.config.httpProxyDomainSet( this.context.cgiParser.getParameter( "domain" ) );
                }
                else this.context.config.httpProxyDomainSet( "" );
            }

            if ( this.context.config.isUseHttpProxy() )
            {
                if ( !this.context.cgiParser.getParameter( "username" ).equals( "EMPTY" ) )
                {
                    this.context.config.httpProxyUsernameSet( this.context.cgiParser.getParameter( "username" ) );
                }
                else this.context.config.httpProxyUsernameSet( "" );
            }

            if ( this.context.config.isUseHttpProxy() )
            {
                // Unlike the other fields, an absent password leaves the stored one unchanged. The
                // form prefills this field with "EMPTY", so a submit that leaves it untouched
                // posts "EMPTY" and keeps the old password.
                if ( !this.context.cgiParser.getParameter( "ppassword" ).equals( "EMPTY" ) ) this.context.config.httpProxyPasswordSet( this.context.cgiParser.getParameter( "ppassword" ) );
            }

            // ftp values are only on the form when ftp is enabled
            if ( this.ftpEnabled )
            {
                // Each FTP value is copied as posted, without the "EMPTY" check used for the proxy
                // fields.
                this.context.config.ftpServerSet( this.context.cgiParser.getParameter( this.context.cgiParser.getFtpServerKey() ) );
                this.context.config.ftpLoginSet( this.context.cgiParser.getParameter( this.context.cgiParser.getFtpLoginKey() ) );
                this.context.config.ftpPasswordSet( this.context.cgiParser.getParameter( this.context.cgiParser.getFtpPasswordKey() ) );
                // The FTP directory goes to the plugin entry, not to the config, as the HTTP url
                // does.
                plugin.remoteFtpSet( this.context.cgiParser.getParameter( this.context.cgiParser.getFtpDirectoryKey() ) );
                this.context.config.dlHourAmPmSet( this.context.cgiParser.getParameter( this.context.cgiParser.getDownloadHourKey() ) );
                this.context.config.setFtpBoundAddress( this.context.cgiParser.getParameter( this.context.cgiParser.getNicBindKey() ) );
                this.context.config.setFtpBoundPort( this.context.cgiParser.getParameter( this.context.cgiParser.getPortBindKey() ) );
            }

            // reset the lists after making changes
            listhackInterface.getInstance().resetLists();
            // Runs after all config and plugin writes, so the reset sees the new settings.
            listhackInterface.getInstance().resetLists();

            // check if apply was successful
            if (( !context.sessionManager.isReady() )&&( logging.getInstance().perrReady() )) logging.getInstance().perr( className, "putData", "ERROR:Administration/URL List/Download was not applied properly." );
        }
        catch ( Exception ex )
        {
            // Logged only when the error log is ready; the text "putData" names the method in the
            // log.
            if ( logging.getInstance().perrReady() ) logging.getInstance().perr( className, "putData", "ERROR:Administration/URL List/Download was not applied properly." );
            if ( logging.getInstance().perrReady() ) logging.getInstance().perrStackTrace( className, "putData", ex );
            // The exception is rethrown unchanged, so the caller sees the failure after it is
            // logged.
            throw ( ex );
        }
    }


    /**
     builds the submit results in the view object
     */
    private void buildSubmitResults()
    {
        // selector is one shared data label: each configure replaces its text, so each
        // buildLabelHtml call must follow its own configure.
        super.selector.configure( labels.getValue( statusDataId ) );
        this.submitStatusHtml=super.selector.buildLabelHtml();

        // The link html is passed in as the label text.
        super.selector.configure( manualDownloadLink );
        this.manualLinkHtml=super.selector.buildLabelHtml();

    }


    /**
     builds the main settings screen that the user interacts with
     */
    private void buildSettingsForm()
    {
        // When isListDisabled returns false, a message asking for connection settings is rendered
        // with the error label; errorHtml is not reset in the other case.
        if ( !listhackInterface.getInstance().isListDisabled() )
        {
            super.counter.configure( "A Sampleco URL List was not found. Please specify your Internet connection settings below and click Submit." );
            this.errorHtml=super.counter.buildLabelHtml();
        }


        // Needed for the HTTP url and FTP directory values shown when ftpEnabled is true.
        pluginCfgData plugin=listhackInterface.getInstance().getPlugin( "Standard Wavecrest URL List" );

        // need to build java script for choice options
        buildProxyScript();

        // With the proxy licensed there is no radio: the proxy is forced on, the choice is posted
        // through a hidden field carrying the proxy label, and the current choice is shown as
        // plain text.
        if ( this.context.config.licenseFeatures.isHttpProxyLicensed() )
        {
            this.context.config.useHttpProxySet( "true" );

            // Posts the proxy label as the choice, so initialize keeps the proxy on.
            this.hidden.set(this.context.cgiParser.getProxyChoiceName(), labels.getValue(proxyHttpId));

            // Reads the setting back after forcing it, so the text shown is what the config
            // reports.
            if ( context.config.isUseHttpProxy() )
            {
                this.selector.configure(labels.getValue(proxyHttpId));
            }
            else
            {
                this.selector.configure(labels.getValue(directConnectionId));
            }
            this.connectionChoiceHtml = this.selector.buildLabelHtml();
        }
        else
        {
            // Otherwise a two-option radio is built whose change handler is the script from
            // buildProxyScript.
            this.radio.set( this.context.cgiParser.getProxyChoiceName() );
            this.radio.onChangeSet( "updateOptions();" );
            this.radio.add( labels.getValue( directConnectionId ), labels.getValue( directConnectionId ) );
            // The proxy option is added second, and the script tests the radio at index 1, so this
            // order must stay.
            this.radio.add( labels.getValue( proxyHttpId ), labels.getValue( proxyHttpId ) );

            // The stored setting picks the preselected option and sets proxyMode, which decides
            // how the proxy fields below are built.
            if ( context.config.isUseHttpProxy() )
            {
                this.radio.defaultSelectionSet(labels.getValue(proxyHttpId));
                proxyMode=0;
            }
            else
            {
                this.radio.defaultSelectionSet( labels.getValue( directConnectionId ) );
                proxyMode=2;
            }

            this.connectionChoiceHtml=this.radio.build();
        }



        // ************
        // proxy settings

        this.textEntry.set( "proxyhost", "40", "form1", this.context.config.getHttpProxyHost() );
        // textEntry is reused: each set must be followed by its build before the next set replaces
        // the values.
        this.proxyHostHtml=this.textEntry.build( proxyMode );

        // The port is stored as an int and turned into text by concatenation with an empty string.
        this.textEntry.set( "proxyport", "40", "form1", "" + this.context.config.getHttpProxyPort() );
        this.proxyPortHtml=this.textEntry.build( proxyMode );

        this.textEntry.set( "domain", "40", "form1", this.context.config.getHttpProxyDomain() );
        this.proxyDomainHtml=this.textEntry.build( proxyMode );

        this.textEntry.set( "username", "40", "form1", this.context.config.getHttpProxyUsername() );
        this.proxyUsernameHtml=this.textEntry.build( proxyMode );

        // The password field is prefilled with the text "EMPTY" instead of the stored password;
        // initialize skips the update when that text comes back.
        this.solutionBlock.set( "ppassword", "40", "form1", "EMPTY" );
        this.proxyPasswordHtml=this.solutionBlock.build( proxyMode );

        if ( this.ftpEnabled )
        {
            this.textEntry.set( this.context.cgiParser.getHttpUrlKey(), "40", "form1", plugin.remoteUrlGet() );
            // The HTTP url and FTP fields are built with the context state rather than proxyMode,
            // so they do not follow the proxy choice.
            this.httpUrlHtml=this.textEntry.build( this.context.getState() );
        }

        // ************
        // ftp settings
        if ( this.ftpEnabled )
        {
            // Each FTP field shows the stored config value; the directory comes from the plugin
            // entry.
            this.textEntry.set( this.context.cgiParser.getFtpServerKey(), "40", "form1", this.context.config.getFtpServer() );
            this.ftpServerHtml=this.textEntry.build( this.context.getState() );

            this.textEntry.set( this.context.cgiParser.getFtpLoginKey(), "40", "form1", this.context.config.getFtpLogin() );
            this.ftpLoginHtml=this.textEntry.build( this.context.getState() );

            this.textEntry.set( this.context.cgiParser.getFtpPasswordKey(), "40", "form1", this.context.config.getFtpPassword() );
            this.ftpPasswordHtml=this.textEntry.build( this.context.getState() );

            this.textEntry.set( this.context.cgiParser.getFtpDirectoryKey(), "40", "form1", plugin.remoteFtpGet() );
            this.ftpDirectoryHtml=this.textEntry.build( this.context.getState() );

            this.textEntry.set( this.context.cgiParser.getNicBindKey(), "40", "form1", this.context.config.getFtpBoundAddress() );
            this.nicBindHtml=this.textEntry.build( this.context.getState() );

            // DateFormatter2.valueOrDefault receives "7996" along with the stored bound port, and
            // its result fills the field.
            this.textEntry.set( this.context.cgiParser.getPortBindKey(), "40", "form1", DateFormatter2.valueOrDefault( "7996", this.context.config.getFtpBoundPort() ) );
            this.portBindHtml=this.textEntry.build( this.context.getState() );
        }
    }


    /**
     builds the proxy setting page's javascript to control
     proxy field availability based on which proxy settings
     option was selected by the user
     */
    private void buildProxyScript()
    {
        // A new buffer is made on each build, so repeated page builds do not append the script
        // twice.
        this.scriptBuffer=new StringBuffer();

        this.scriptBuffer.append( "\n<SCRIPT LANGUAGE=\"JavaScript1.2\">\n" );
        // The generated updateOptions checks whether the second radio option, the HTTP proxy, is
        // checked in the first form on the page.
        this.scriptBuffer.append( "function updateOptions()\n{\n\tif ( " ).append( "document.forms[0]." ).append( this.context.cgiParser.getProxyChoiceName() ).append( "[1].checked" );
        // When it is checked the five proxy fields are enabled, otherwise all five are disabled;
        // these names must match the field names used in buildSettingsForm and initialize.
        this.scriptBuffer.append( ")\n\t{\n\t\t" ).append( "document.forms[0]." ).append( "proxyhost" ).append( ".disabled=false;" );
        this.scriptBuffer.append( "\n\t\t" ).append( "document.forms[0]." ).append( "proxyport" ).append( ".disabled=false;" );
        this.scriptBuffer.append( "\n\t\t" ).append( "document.forms[0]." ).append( "domain" ).append( ".disabled=false;" );
        this.scriptBuffer.append( "\n\t\t" ).append( "document.forms[0]." ).append( "username" ).append( ".disabled=false;" );
        this.scriptBuffer.append( "\n\t\t" ).append( "document.forms[0]." ).append( "ppassword" ).append( ".disabled=false;" );
        this.scriptBuffer.append( "\n\t}\n\telse\n\t{\n\t\t" ).append( "document.forms[0]." ).append( "proxyhost" ).append( ".disabled=true;" );
        this.scriptBuffer.append( "\n\t\t" ).append( "document.forms[0]." ).append( "proxyport" ).append( ".disabled=true;" );
        this.scriptBuffer.append( "\n\t\t" ).append( "document.forms[0]." ).append( "domain" ).append( ".disabled=true;" );
        this.scriptBuffer.append( "\n\t\t" ).append( "document.forms[0]." ).append( "username" ).append( ".disabled=true;" );
        this.scriptBuffer.append( "\n\t\t" ).append( "document.forms[0]." ).append( "ppassword" ).append( ".disabled=true;" );
        // The handler returns false.
        this.scriptBuffer.append( "\n\t}\n\n\treturn false;\n}" );
        this.scriptBuffer.append( "\n</SCRIPT>" );
    }


    /**
     returns the HTML page to return to the user
     based on the context and state of the context data

     @return HTML page
     */
    @Override
    public String getContent()
    {
        // a submitted form runs the download test, otherwise build the default page
        String rvalue=null;

        // A submit (POST) shows the download test page instead of the settings form.
        if ( this.context.threadData.getRequest().isPost() )
        {
            // need to do test
            if (( this.context.threadData.getSessionData().getAttribute( "downloadTest" )==null )||( ( (DownloadSettingsTestJob) this.context.threadData.getSessionData().getAttribute( "downloadTest" ) ).isFinished() ))
            {
                // no test or its stale
                DownloadSettingsTestJob aJob=new DownloadSettingsTestJob( this.context.config );
                // The job is given the context config, so it tests whatever settings the config
                // holds when it runs.
                jobQueue.getInstance().enqueue( aJob, true );

                // Stored in the session, so later posts in this session see the running job and do
                // not queue a second one until it finishes.
                this.context.threadData.getSessionData().setAttribute( "downloadTest", aJob );
            }

            // build the test page
            browserDownloadSettingsTest test=new browserDownloadSettingsTest( this.context );

            // The test page is built from the same context, which holds the session that has the
            // job.
            rvalue=test.getContent();
        }
        else
        {
            // build default
            rvalue=buildDefaultPage();
        }

        return( rvalue );
    }


    /**
     builds a default page with the data in the
     context object formatted so the data can be
     set or read by the user - it should always
     have the current values set and also allow
     editing of those values
     
     @return built HTML page.
     */
    public String buildDefaultPage()
    {
        // build sub sections
        buildSettingsForm();
        
        // build page
        super.page.set( this.context.getProductName(), this.context.getProductType() );

        // set build source
        super.page.builtBySet( this.getClass(), "browserDownloadSettings", "buildDefault" );

        // Adds the updateOptions script to the page when one was built.
        if ( this.scriptBuffer!=null )
        {
            super.page.add( this.scriptBuffer );
        }
        // The body gets the title label, a background image, and a link path chosen by the
        // signed-in user's account type.
        super.body.set( labels.getValue( titleId ), "title1", "", wfwBody.bgImage, this.context.sessionCache.toLinkPath( this.context.threadData.getSessionData().getUser().accountTypeGet() ) );
        addMasterScript();


        /************ area of form
        ************************************************************************************************
        ************************************************************************************************/
        super.form.set( "Form1", wfwForm.actionNone, "POST", wfwForm.actionNone, "NONE" );

        
        // need to set state for return to high level menus
        this.hidden.set(this.context.cgiParser.getParameterKey(this.context.cgiParser.ROW_L1), WebMenuBuilder.MENU_ADMINISTRATION);
        super.form.add( this.hidden.build() );

        // The error section is added only when buildSettingsForm set errorHtml.
        if ( this.errorHtml!=null )
        {
            super.section.set( "Error" );
            super.section.add( "TOP", "1", super.section.spaceCharGet(), "TOP", "99", this.errorHtml );
            super.form.add( super.section.build( ) );
        }

        
        // main section
        super.section.set( labels.getValue( proxySectionId ) );

        // connectionChoiceHtml is either the radio or the read-only label, depending on the proxy
        // license.
        super.section.add( labels.getValue( proxyChoiceId ), this.connectionChoiceHtml );
        this.form.add( super.section.build() );

        // proxy section
        super.section.set( labels.getValue( httpProxySectionId ) );

        // These five rows hold the fields whose enabled state updateOptions switches.
        super.section.add( labels.getValue( proxyHostId ), this.proxyHostHtml );
        super.section.add( labels.getValue( proxyPortId ), this.proxyPortHtml );
        super.section.add( labels.getValue( proxyDomainId ), this.proxyDomainHtml );
        super.section.add( labels.getValue( proxyUsernameId ), this.proxyUsernameHtml );
        super.section.add( labels.getValue( proxyPasswordId ), this.proxyPasswordHtml );

        // The HTTP url row sits in the proxy section and is added only when ftpEnabled is true.
        if ( this.ftpEnabled )
            super.section.add( labels.getValue( httpUrlId ), this.httpUrlHtml );

        this.form.add( super.section.build() );


        // ftp section

        if ( this.ftpEnabled )
        {
            // The FTP section is built only when ftpEnabled is true, matching the fields built in
            // buildSettingsForm.
            super.section.set( labels.getValue( ftpSectionId ) );

            super.section.add( labels.getValue( ftpServerId ), this.ftpServerHtml );
            super.section.add( labels.getValue( ftpLoginId ), this.ftpLoginHtml );
            super.section.add( labels.getValue( ftpPasswordId ), this.ftpPasswordHtml );
            super.section.add( labels.getValue( ftpDirectoryId ), this.ftpDirectoryHtml );
            super.section.add( labels.getValue( nicBindId ), this.nicBindHtml );
            super.section.add( labels.getValue( portBindId ), this.portBindHtml );

            this.form.add( super.section.build() );
        }


        // The submit button is configured with true and the inherited popup onclick handler.
        super.elementBase.configure( true, super.elementBase.onclickPopupGet() );
        this.form.add( super.elementBase.build() );
        this.form.add( this.form.breakGet() );
        this.form.add( this.form.breakGet() );
        
        // The form is built after every section is added, then placed in the body, and the body in
        // the page.
        super.body.add( super.form.build() );


        super.page.add( super.body.build( this.context ) );
        return( super.page.build() );
    }
    
    
    /**
     Checks to see if this page is enabled and returns result.
     *
     @return true for enabled, false for disabled
     */
    @Override
    public boolean isEnabled()
    {
        // Only admin users can use the page.
        return( this.context.threadData.getSessionData().getUser().isAdmin() );
    }
    
    
    /**
     Checks to see if this page is visible and returns result.
     *
     @return true for visible, false for invisible
     */
    @Override
    public boolean isVisible()
    {
        // Visible only when the shared array instance reports secondaries.
        return( array.getInstance().hasSecondaries() );
    }
    
    
    /**
     Checks to see if this page is cacheable and returns result.
     *
     @return true for cacheable, false for uncacheable
     */
    @Override
    public boolean isCacheable()
    {
        // Never cached, so each request rebuilds the page from the current config.
        return( false );
    }

}
