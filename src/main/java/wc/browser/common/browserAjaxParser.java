/*
 * Runs one static method named by the className and methodName request parameters and returns its
 * result as JSON bytes. getBinaryContent checks, in order, for a logged-in user, both names and
 * the allow-list. Only when every check passes does it load the class by reflection and call the
 * method with the context as its sole argument. Any failure yields a plain "ERROR: ..." text
 * instead of JSON.
 */
package wc.browser.common;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.List;

import unnamed.BrowserPage;
import unnamed.JsonBuilder;
import unnamed.WebApplication;

import wc.utils.logging.logging;

/**
 * Invokes the static method named by the request parameters, when it is one of
 * the methods the pages' scripts ask for, and returns its result as JSON.
 *
 */
public class browserAjaxParser extends BrowserPage {
    private static final String logSource = "browserAjaxParser";
    // class and method names the pages' scripts send (ajax/autosuggest.js)
    private static final List<String> allowedMethods = Arrays.asList("wc.browser.common.browserSuggest.suggestIds");

    public browserAjaxParser() {
        super();
    }

    /**
     * getBinaryContent reads the request parameters and the session through this context.
     */
    public browserAjaxParser(WebApplication inContext) {
        super.context = inContext;
    }

    @Override
    public boolean isEnabled() {
        return true; // this is always OK---we need this for every page
    }

    @Override
    public byte[] getBinaryContent() {
        String className = context.cgiParser.getParameter("className");
        String methodName = context.cgiParser.getParameter("methodName");
        String responseType = context.cgiParser.getParameter("responseType");
        String errorMsg = null;
        Object responseObj = null;

        if (logging.getInstance().pdebugReady()) {
            logging.getInstance().pdebug(logSource, "buildBytes", "Request class (" + className + "), Requested method (" + methodName + "), Response type (" + responseType + ")");
        }

        if (context.threadData.getSession().getUser() == null) {
            errorMsg = "ERROR: User not logged in.";
        }
        else if (className.equals("EMPTY")) {
            errorMsg = "ERROR: Class not specified.";
        }
        else if (methodName.equals("EMPTY")) {
            errorMsg = "ERROR: Method not specified.";
        }
        else if (!allowedMethods.contains(className + "." + methodName)) {
            errorMsg = "ERROR: Method (" + className + "." + methodName + ") not allowed.";
        }
        else {
            try {
                Class clazz = Class.forName(className);
                // The parameter type is the context's runtime class, so the target must declare
                // exactly that class as its single parameter; a method taking a supertype is not
                // found.
                Method method = clazz.getDeclaredMethod(methodName, new Class[]{context.getClass()});
                // The null receiver means the method must be static; an instance method makes
                // invoke throw NullPointerException, reported by that catch below.
                responseObj = method.invoke(null, //
                                            new Object[]{context});
                if (responseObj == null) {
                    errorMsg = "ERROR: Method returned null.";
                }
            }
            catch (ExceptionInInitializerError e) {
                errorMsg = "ERROR: Initializing (" + className + ") -> (" + e + ").";
            }
            catch (LinkageError e) {
                errorMsg = "ERROR: Linking (" + className + ") -> (" + e + ").";
            }
            catch (ClassNotFoundException e) {
                errorMsg = "ERROR: Class (" + className + ") not found -> (" + e + ").";
            }
            catch (NoSuchMethodException e) {
                errorMsg = "ERROR: Method (" + methodName + ") not found -> (" + e + ").";
            }
            catch (NullPointerException e) {
                errorMsg = "ERROR: Method (" + methodName + ") NULL -> (" + e + ").";
            }
            catch (SecurityException e) {
                errorMsg = "ERROR: Security exception (" + methodName + ") not found -> (" + e + ").";
            }
            catch (Exception e) {
                errorMsg = "ERROR: Unknown error. (" + e + ").";
            }

        }

        String response = "";
        // An error is sent as its message text, which starts with "ERROR:" rather than being a
        // JSON value.
        if (errorMsg != null) {
            // there was an error
            response = errorMsg;
        }
        else {
            // there was not an error so try to parse the data
            response = JsonBuilder.toJsonValue(responseObj);
        }

        if (logging.getInstance().pdebugReady()) {
            logging.getInstance().pdebug(logSource, "buildBytes", "Returning (" + response + ")");
        }

        // getBytes without arguments encodes with the platform's default charset.
        return response.getBytes();
    }

}
