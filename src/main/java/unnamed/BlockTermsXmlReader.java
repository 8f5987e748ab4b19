package unnamed;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.Reader;
import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

import wc.cf.server.cfsCfgMaster;
import wc.utils.logging.logging;

/**
 * Runs the XML command scripts that XmlCommandBuilder and the toXmlScript methods write:
 * <pre>&lt;command&gt; &lt;object class=".."/&gt; &lt;call method=".." [staticClass=".."] [dropResponse="true"]&gt;
 * &lt;params&gt;..&lt;/params&gt; &lt;/call&gt; &lt;/command&gt;</pre>
 * Each command builds its object (or names a static class) and makes its calls on it; a call
 * whose response is not dropped gives the object the calls after it act on. The objects built by
 * commands are the entries; the values of calls whose response is not dropped are the results.
 * A script names and calls only the classes ResponseParser.allowed lets it.
 */
public class BlockTermsXmlReader
{
    private static final String logTag = "xmlCommandReader";

    private InputSource source;
    private File file;
    private boolean parsed = false;
    private boolean valid = false;
    private final List<Object> entries = new ArrayList<Object>();
    private final List<Object> results = new ArrayList<Object>();
    private cfsCfgMaster config = null;
    private Object threadData = null;

    public BlockTermsXmlReader(String fileName)
    {
        this.file = new File(fileName);
    }

    public BlockTermsXmlReader(InputStream in)
    {
        this.source = new InputSource(in);
        this.source.setEncoding("UTF-8");
    }

    public BlockTermsXmlReader(Reader in)
    {
        this.source = new InputSource(in);
    }

    /** The configuration that scripts naming the configuration master's class run against. */
    public void setConfig(cfsCfgMaster config)
    {
        this.config = config;
    }

    public void setConfiguration(cfsCfgMaster config)
    {
        this.config = config;
    }

    /** The thread data that scripts naming its class run against. */
    public void setThreadData(Object threadData)
    {
        this.threadData = threadData;
    }

    /** Runs the script once; returns whether it ran without error. */
    public synchronized boolean parse()
    {
        if (parsed)
            return valid;
        parsed = true;
        InputStream fileIn = null;
        try
        {
            if (file != null)
            {
                fileIn = new FileInputStream(file);
                source = new InputSource(fileIn);
                source.setEncoding("UTF-8");
            }
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            dbf.setExpandEntityReferences(false);
            DocumentBuilder db = dbf.newDocumentBuilder();
            // A script may hold several top-level commands, so it is read inside one wrapper; the
            // files the program writes (throttle policies, ...) hold theirs in a <top> element.
            String text = readAll(source);
            Document doc = db.parse(new InputSource(new java.io.StringReader("<script>" + stripProlog(text).replaceAll("</?top>", "") + "</script>")));
            for (Node n = doc.getDocumentElement().getFirstChild(); n != null; n = n.getNextSibling())
            {
                if (n instanceof Element && ((Element) n).getTagName().equals("command"))
                    runCommand((Element) n, true);
            }
            valid = true;
        }
        catch (Throwable e)
        {
            valid = false;
            if (logging.getInstance().perrReady())
                logging.getInstance().perr(logTag, "parse", "ERROR: " + (file != null ? file + ": " : "") + e);
        }
        finally
        {
            if (fileIn != null)
            {
                try { fileIn.close(); } catch (Exception e) { }
            }
        }
        return valid;
    }

    public boolean load()
    {
        return parse();
    }

    public boolean isValid()
    {
        return parse() && !entries.isEmpty();
    }

    /** The objects the commands built, in script order. */
    public List<Object> parseData()
    {
        parse();
        return entries;
    }

    public List<Object> getObjects()
    {
        return parseData();
    }

    public List<Object> getEntries()
    {
        return parseData();
    }

    /** The values the calls returned, or the commands' objects where no call returned one. */
    public List<Object> getResultList()
    {
        parse();
        return results;
    }

    /** The results as text, one per line. */
    public String getResult()
    {
        StringBuffer out = new StringBuffer();
        for (Object result : getResultList())
            out.append(String.valueOf(result)).append("\n");
        return out.toString();
    }

    /** The results as a script that this reader turns back into the same result list. */
    public String getResultText()
    {
        StringBuffer out = new StringBuffer();
        for (Object result : getResultList())
        {
            out.append("<command>\n");
            if (result != null)
                out.append(XmlCommandBuilder.buildXmlObject(result, ""));
            out.append("</command>\n");
        }
        return out.toString();
    }

    //--------------------------------------------------------------------------------------------

    private static String readAll(InputSource in) throws Exception
    {
        StringBuilder sb = new StringBuilder();
        Reader r = in.getCharacterStream();
        if (r == null)
            r = new java.io.InputStreamReader(in.getByteStream(), in.getEncoding() == null ? "UTF-8" : in.getEncoding());
        char[] buf = new char[8192];
        int n;
        while ((n = r.read(buf)) > 0)
            sb.append(buf, 0, n);
        return sb.toString();
    }

    private static String stripProlog(String text)
    {
        String t = text.trim();
        if (t.startsWith("<?xml"))
        {
            int end = t.indexOf("?>");
            if (end > 0)
                t = t.substring(end + 2);
        }
        return t;
    }

    /** Runs one command; returns the object it built, or the last value a call returned. */
    private Object runCommand(Element command, boolean topLevel) throws Exception
    {
        Object target = null;
        Object subject = null;
        Object lastValue = null;
        boolean returned = false;
        for (Node n = command.getFirstChild(); n != null; n = n.getNextSibling())
        {
            if (!(n instanceof Element))
                continue;
            Element e = (Element) n;
            if (e.getTagName().equals("object"))
                subject = target = buildObject(e);
            else if (e.getTagName().equals("command"))
                subject = target = runCommand(e, false);
            else if (e.getTagName().equals("call"))
            {
                Object value = runCall(e, subject);
                if (!"true".equalsIgnoreCase(e.getAttribute("dropResponse")))
                {
                    subject = lastValue = value;
                    returned = true;
                    if (topLevel)
                        results.add(value);
                }
            }
        }
        if (target != null && topLevel)
        {
            entries.add(target);
            if (!returned)
                results.add(target);
        }
        return returned && target == null ? lastValue : target;
    }

    private Object runCall(Element call, Object target) throws Exception
    {
        String name = call.getAttribute("method");
        String staticClass = call.getAttribute("staticClass");
        List<Object> args = readParams(call);
        Class<?> cls = staticClass.length() > 0 ? scriptClass(staticClass) : ResponseParser.allowed(target.getClass());
        Method m = findMethod(cls, name, args);
        if (m == null)
            throw new NoSuchMethodException(cls.getName() + "." + name + "/" + args.size());
        m.setAccessible(true);
        return m.invoke(Modifier.isStatic(m.getModifiers()) ? null : target, coerce(m.getParameterTypes(), args));
    }

    /** The values of a node's params child, each object followed by the calls made on it. */
    private List<Object> readParams(Element parent) throws Exception
    {
        List<Object> values = new ArrayList<Object>();
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling())
        {
            if (n instanceof Element && ((Element) n).getTagName().equals("params"))
            {
                for (Node p = n.getFirstChild(); p != null; p = p.getNextSibling())
                {
                    if (!(p instanceof Element))
                        continue;
                    Element e = (Element) p;
                    if (e.getTagName().equals("object"))
                        values.add(buildObject(e));
                    else if (e.getTagName().equals("command"))
                        values.add(runCommand(e, false));
                    else if (e.getTagName().equals("call") && !values.isEmpty())
                        runCall(e, values.get(values.size() - 1));
                }
            }
        }
        return values;
    }

    private Object buildObject(Element e) throws Exception
    {
        if (e.hasAttribute("enum"))
        {
            Object[] constants = scriptClass(e.getAttribute("enum")).getEnumConstants();
            return constants[Integer.parseInt(e.getAttribute("ordinal"))];
        }
        if (e.hasAttribute("array"))
        {
            List<Object> items = readParams(e);
            Class<?> component = classFor(e.getAttribute("array"));
            Object array = Array.newInstance(component, items.size());
            for (int i = 0; i < items.size(); i++)
                Array.set(array, i, items.get(i));
            return array;
        }
        if (e.hasAttribute("instance"))
            return scriptClass(e.getAttribute("instance")).getMethod("getInstance").invoke(null);
        Class<?> cls = scriptClass(e.getAttribute("class"));
        if (e.hasAttribute("staticfield"))
            return cls.getField(e.getAttribute("staticfield")).get(null);
        if (cls == String.class)
            return decodeText(e.getTextContent());
        if (e.hasAttribute("value"))
            return fromText(cls, e.getAttribute("value"));
        List<Object> args = readParams(e);
        if (config != null && cls.isInstance(config) && args.isEmpty())
            return config;
        if (threadData != null && cls.isInstance(threadData) && args.isEmpty())
            return threadData;
        for (Constructor<?> c : cls.getDeclaredConstructors())
        {
            if (c.getParameterTypes().length == args.size() && fits(c.getParameterTypes(), args))
            {
                c.setAccessible(true);
                return c.newInstance(coerce(c.getParameterTypes(), args));
            }
        }
        // A singleton has no usable constructor; its instance is used.
        Method getInstance = cls.getMethod("getInstance");
        return getInstance.invoke(null);
    }

    private static String decodeText(String text)
    {
        return text.replace("%2B", "+").replace("%26", "&")
                   .replace("&lt;", "<").replace("&gt;", ">").replace("&amp;", "&");
    }

    private static Object fromText(Class<?> cls, String value) throws Exception
    {
        if (cls == Character.class)
            return value.isEmpty() ? Character.valueOf('\0') : Character.valueOf(value.charAt(0));
        try
        {
            return cls.getMethod("valueOf", String.class).invoke(null, value);
        }
        catch (NoSuchMethodException e)
        {
            return cls.getConstructor(String.class).newInstance(value);
        }
    }

    private static Class<?> classFor(String name) throws ClassNotFoundException
    {
        switch (name)
        {
            case "int": return int.class;
            case "long": return long.class;
            case "boolean": return boolean.class;
            case "double": return double.class;
            case "float": return float.class;
            case "short": return short.class;
            case "byte": return byte.class;
            case "char": return char.class;
            default: return scriptClass(name);
        }
    }

    /** The class a script names, loaded without running its static code, when scripts may use it. */
    private static Class<?> scriptClass(String name) throws ClassNotFoundException
    {
        return ResponseParser.allowed(Class.forName(name, false, BlockTermsXmlReader.class.getClassLoader()));
    }

    private static Method findMethod(Class<?> cls, String name, List<Object> args)
    {
        for (Class<?> c = cls; c != null; c = c.getSuperclass())
        {
            for (Method m : c.getDeclaredMethods())
            {
                if (m.getName().equals(name) && m.getParameterTypes().length == args.size() && fits(m.getParameterTypes(), args))
                    return m;
            }
        }
        for (Method m : cls.getMethods())
        {
            if (m.getName().equals(name) && m.getParameterTypes().length == args.size() && fits(m.getParameterTypes(), args))
                return m;
        }
        return null;
    }

    private static boolean fits(Class<?>[] types, List<Object> args)
    {
        for (int i = 0; i < types.length; i++)
        {
            Object a = args.get(i);
            Class<?> t = wrap(types[i]);
            if (a == null)
            {
                if (types[i].isPrimitive())
                    return false;
            }
            else if (!t.isInstance(a) && !(a instanceof Number && Number.class.isAssignableFrom(t)))
                return false;
        }
        return true;
    }

    /** Numbers are converted to the parameter's number type. */
    private static Object[] coerce(Class<?>[] types, List<Object> args)
    {
        Object[] out = new Object[args.size()];
        for (int i = 0; i < out.length; i++)
        {
            Object a = args.get(i);
            Class<?> t = wrap(types[i]);
            if (a instanceof Number && !t.isInstance(a))
            {
                Number num = (Number) a;
                if (t == Integer.class) a = num.intValue();
                else if (t == Long.class) a = num.longValue();
                else if (t == Double.class) a = num.doubleValue();
                else if (t == Float.class) a = num.floatValue();
                else if (t == Short.class) a = num.shortValue();
                else if (t == Byte.class) a = num.byteValue();
            }
            out[i] = a;
        }
        return out;
    }

    private static Class<?> wrap(Class<?> c)
    {
        if (!c.isPrimitive()) return c;
        if (c == int.class) return Integer.class;
        if (c == long.class) return Long.class;
        if (c == boolean.class) return Boolean.class;
        if (c == double.class) return Double.class;
        if (c == float.class) return Float.class;
        if (c == short.class) return Short.class;
        if (c == byte.class) return Byte.class;
        return Character.class;
    }
}
