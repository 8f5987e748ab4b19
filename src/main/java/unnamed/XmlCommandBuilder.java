package unnamed;

import java.lang.reflect.Array;
import java.lang.reflect.Method;
import java.util.Date;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import wc.utils.logging.logging;
import wc.utils.logging.loggingEvent;

/**
 * This class builds up XML commands to be sent through
 * the Comm network.  These commands look 
 * <pre><command>
 *     <call method="CommandName">
 *     </call>
 * </command></pre>
 *
 *
 */
public class XmlCommandBuilder {
    private final static String COMPONENT_NAME = "arrayMessageBuilder";

    /**
     * This method builds an XML command that executes on a static class
     * on the destination.
     *
     *
     * @param clsName name to call this static method on.
     * @param methodName name to use while executing it.
     * @param params to be passed into the method
     * 
     * @return The XML string to send to the array
     */
    public static String buildStaticXmlCommand
    (
        String clsName,
        String methodName,
        List<Object> params
    ) {
        StringBuffer buf = new StringBuffer();
        String xmlOut = null;

        try {
            // The class must be loadable here on the sender, because the name is resolved locally
            // before the XML is built.
            Class staticClass = Class.forName(clsName);
            xmlOut = buildXmlCommand(staticClass, methodName, params);
            buf.append(xmlOut);
        } catch (Throwable ex) {
            if (logging.getInstance().perrReady()) {
                logging.getInstance().perr
                (
                    COMPONENT_NAME,
                    "buildStaticXmlCommand",
                    "ERROR:(" + ex + ")"
                );
            }
            
            if (logging.getInstance().perrReady()) {
                logging.getInstance().perrStackTrace
                (
                    COMPONENT_NAME,
                    "buildStaticXmlCommand",
                    ex
                );
            }
            
            // Any failure, including an unknown class, yields an empty command element rather than
            // an exception.
            buf.append("<command></command>");
        }
        
        return buf.toString();
    }
    /**
     * This method builds an XML command that executes on the destination.
     *
     *
     * @param target the class to call the method on.
     * @param methodName on the target to call
     * @param params to be passed into the method
     * 
     * @return The XML string to send to the array
     */
    public static String buildXmlCommand
    (
        Object target,
        String methodName,
        List<Object> params
    ) {
        StringBuffer buf = new StringBuffer();
        String xmlOut = null;

        buf.append("<command>\n");
        
        try {
            // A Class target calls a static method by class name; any other object is first
            // written out as XML, and the call then runs on it.
            if (target instanceof Class) {
                xmlOut
                    = buildXmlMethod
                      (
                          methodName,
                          false,
                          ((Class)target).getName(),
                          params,
                          ""
                      );
            } else {
                xmlOut = buildXmlObject(target, "");
                buf.append(xmlOut);
                xmlOut 
                    = buildXmlMethod
                      (
                          methodName,
                          false,
                          null,
                          params,
                          ""
                      );
            }
            // In the Class branch this appends the call; in the object branch the object XML was
            // appended already and this adds the call.
            buf.append(xmlOut);
        } catch (Throwable ex) {
            if (logging.getInstance().perrReady()) {
                logging.getInstance().perr
                (
                    COMPONENT_NAME,
                    "buildXmlCommand", 
                    "ERROR:(" + ex + ")"
                );
            }
            
            if (logging.getInstance().perrReady()) {
                logging.getInstance().perrStackTrace
                (
                    COMPONENT_NAME,
                    "buildXmlCommand",
                    ex
                );
            }
        }
        // The closing tag is always appended, so the result stays well formed even when building
        // the body fails partway.
        buf.append("\n</command>\n");
        
        return buf.toString();
    }

    /**
     * This method builds the "call" XML segment on a method.
     *
     * @param toCall the name of the method to execute
     * @param dropReturn whether the response of the call is dropped.
     * @param staticClass name of the class whose static method is called, or null.
     * @param args values to pass as parameters to the call.
     * @param indent of white space to add to the front of each line.
     * 
     * @return The XML string to send to the array
     */
    public static String buildXmlMethod
    (
        String toCall,
        boolean dropReturn,
        String staticClass,
        List<Object> args,
        String       indent
    ) {
        StringBuffer buf = new StringBuffer();
        
        try {
            buf.append(indent)
               .append("<call method=\"").append(toCall).append("\"");
            
            if (dropReturn) {
                // dropResponse tells the receiver to discard the value the call returns.
                buf.append(" dropResponse=\"true\"");
            }
            if (staticClass != null) {
                buf.append(" staticClass=\"")
                   .append(staticClass).append("\"");
            }
            buf.append(">\n");
    
            // args must not be null; a null list throws, is caught and logged, and returns the
            // partly built call with no closing tag.
            if (args.size() > 0) {
                buf.append(buildXmlParams(args, indent));
            }
            buf.append(indent).append("</call>");
        } catch (Throwable ex) {
            if (logging.getInstance().perrReady()) {
                logging.getInstance().perr
                (
                    COMPONENT_NAME, "buildXmlMethod",
                    "ERROR:(" + ex + ")"
                );
            }
            
            if (logging.getInstance().perrReady()) {
                logging.getInstance().perrStackTrace
                (
                    COMPONENT_NAME, "buildXmlMethod", ex
                );
            }
        }
        
        return buf.toString();
    }

    /**
     * This method builds the list of parameters to pass to either
     * a call or for an object constructor.
     *
     *
     * @param params The list of parameters to pass into a call or 
     *        an object.
     *
     * @param indent of white space to add to the front of each line.
     * 
     * @return The XML string to send to the array
     */
    public static String buildXmlParams
    (
        List<Object> params,
        String       indent
    ) {
        StringBuffer buf = new StringBuffer();
        
        // Params sit one tab deeper than the call, and each object one tab deeper again.
        indent = indent + "\t";
        
        buf.append(indent).append("<params>\n");
        
        // One failing element stops the loop, but the closing params tag is still added.
        try {
            for (Object obj : params) {
                buf.append(buildXmlObject(obj, indent + "\t"));
            }
        } catch (Throwable ex) {
            if (logging.getInstance().perrReady()) {
                logging.getInstance().perr
                (
                    COMPONENT_NAME, "buildXmlParams",
                    "ERROR:(" + ex + ")"
                );
            }
            
            if (logging.getInstance().perrReady()) {
                logging.getInstance().perrStackTrace
                (
                    COMPONENT_NAME, "buildXmlParams",
                    ex
                );
            }
        }
        buf.append(indent).append("</params>\n");
        
        return buf.toString();
    }

    /**
     * This method checks to see if the object has a 'toXmlScript' method
     * and if it does, it calls it to build up the xml string that can be 
     * used to recreate it using this class.
     * <br><br>
     * If the object does not have a 'toXmlScript method'
     * it just constructs an object string using it's class and value.
     *
     *
     * @param obj The Object to try to build an XML command string for.
     * @param indent whitespace to add to pretty print output
     * 
     * @return The XML string to send to the array
     */
    public static String buildXmlObject
    (
        Object obj,
        String indent
    ) {
        StringBuffer buf = new StringBuffer();
        Class cls;
        boolean isWavecrest = false;
        
        try {
            Method toXmlScript;
            // A null obj throws here, and the catch block throws again when it reads
            // obj.getClass(), so null params are not supported.
            cls = obj.getClass();
            
            if (cls != null) {
                String objectClassName = cls.getCanonicalName();
                // Classes in the "wc." package must supply toXmlScript; other classes fall back to
                // the generic value form below.
                isWavecrest = objectClassName.startsWith("wc.");
            }
            
            toXmlScript = null;
            // Walks up the class chain so that a toXmlScript declared on a superclass is found;
            // getDeclaredMethod only sees one class.
            while (cls != null) {
                try {
                    if (logging.getInstance().pmedReady()) {
                        logging.getInstance().pmed
                        (
                            COMPONENT_NAME,
                            "buildXmlObject",
                            "Checking subclass(" + cls + ")"
                        );
                    }
                    toXmlScript 
                        = cls.getDeclaredMethod
                          (
                              "toXmlScript", indent.getClass()
                          );
                          
                    break;
                } catch (NoSuchMethodException nsme) {
                    cls = cls.getSuperclass();
                    if (cls == null) {
                        // No class in the chain has the method, so the exception moves control to
                        // the fallback encodings in the catch block.
                        throw nsme;
                    }
                }
            }
            
            // Needed because getDeclaredMethod also returns private and package-private methods.
            toXmlScript.setAccessible(true);
            
            buf.append(toXmlScript.invoke(obj, indent)).append("\n");
        } catch (Throwable ex) {
            if (logging.getInstance().pmedReady()) {
                logging.getInstance().pmed
                (
                    COMPONENT_NAME, 
                    "buildXmlObject",
                    "Object (" + obj.getClass().getCanonicalName() +
                    ") does not have method toXmlScript method. (" + ex + ")"
                );
            }
            
            // Enums are checked first and sent by ordinal, so reordering enum constants changes
            // what the receiver rebuilds.
            if (obj.getClass().getEnumConstants() != null) {
                // if the object is an enum, then the xml for it
                // is much easier to generate.  Use the ordinal value
                // of the object to determine which enum to return.
                buf.append(indent).append
                (
                    "<object enum=\"" + obj.getClass().getName() + "\""
                ).append(" ordinal=\"")
                .append(((Enum)obj).ordinal())
                .append("\" />\n");
            } else if ((obj instanceof List) || (obj instanceof Set)) {
                Iterable listOfObjects;
                List     tmpParams;
                
                // The element is self-closing, and each element then follows as an add call with
                // the response dropped.
                buf.append(indent).append("<object class=\"")
                   .append(obj.getClass().getName()).append("\" />\n");
    
                listOfObjects = (Iterable)obj;
                tmpParams     = new ArrayList();
                
                for (Object inner : listOfObjects) {
                
                    // One list is reused for every call; this is fine because buildXmlMethod
                    // builds the string right away.
                    tmpParams.clear();
                    tmpParams.add(inner);
                    buf.append
                    (
                        buildXmlMethod("add", true, null, tmpParams, indent)
                    ).append("\n");
                }
            } else if (obj instanceof Map) {
                buf.append(indent).append("<object class=\"")
                   .append(obj.getClass().getName()).append("\" />\n");
    
                Map        mapOfObjects = (Map)obj;
                List       tmpParams    = new ArrayList();
                
                for (Object key : mapOfObjects.keySet()) {
                    tmpParams.clear();
                    tmpParams.add(key);
                    // Each entry becomes a put call whose params are the key and then the value.
                    tmpParams.add(mapOfObjects.get(key));
                    buf.append
                    (
                        buildXmlMethod("put", true, null, tmpParams, indent)
                    ).append("\n");
                }                  
            } else if (obj instanceof Date) {
                /*
                 * A Date is rebuilt from its time value, which is passed
                 * as the only param to construct from.
                 */
                buf.append(indent).append("<object class=\"")
                   .append(obj.getClass().getName()).append("\" >\n");
                   
                List tmpParams = new ArrayList(1);
                tmpParams.add(((Date)obj).getTime());
                
                buf.append(buildXmlParams(tmpParams, indent));
                buf.append(indent).append("</object>\n");
            } else if (obj instanceof String) {
                String objStr = (String)obj;
                // The first step turns "&amp;" into "&", so text already escaped is not escaped
                // twice; e.g. "a<b" becomes "a%26lt;b".
                objStr = objStr.replaceAll("&amp;", "&")
                               .replaceAll("&", "&amp;")
                               .replaceAll("<", "&lt;")
                               .replaceAll(">", "&gt;")
                               .replaceAll("&", "%26")
                               .replaceAll("\\+", "%2B");
                                         
                buf.append(indent).append("<object")
                   .append(" class=\"")
                   .append(obj.getClass().getName()).append("\" >")
                   .append(objStr)
                   .append("</object>\n");
            } else if (obj.getClass().getName().startsWith("[")) {
                Object       element;
                String       objectElement;
                List         arrElements;
                
                objectElement      = obj.getClass()
                                        .getComponentType().getName();
                
                buf.append(indent).append("<object array=\"")
                   .append(objectElement).append("\">\n");
    
                // Turn the array into a List so that the XML builder
                // knows how to handle it.
                arrElements = new ArrayList();
                for (int i = 0; i < Array.getLength(obj); i++) {
                    element = Array.get(obj, i);
                    arrElements.add(element);
                }
        
                buf.append(buildXmlParams(arrElements, indent));
                buf.append(indent).append("</object>\n");
            } else if (!isWavecrest) {
                // For other classes the receiver rebuilds the object from its toString() output.
                buf.append(indent)
                   .append("<object class=\"")
                   .append(obj.getClass().getName())
                   .append("\" value =\"").append(obj)
                   .append("\" />\n");
            } else {
                // This branch only logs; nothing is appended, so the object drops out of the
                // command.
                loggingEvent.systemError
                (
                    "ERROR: Wavecrest class "
                    + obj.getClass().getCanonicalName()
                    + " does not have a toXmlScript method."
                 );
            }
        }
        return buf.toString();
    }
}
