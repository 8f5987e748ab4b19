package unnamed;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringReader;
import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Executable;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.helpers.DefaultHandler;

import wc.utils.logging.logging;

/**
 * Runs the XML scripts that XmlCommandBuilder writes: the saved settings files (a top element of
 * commands) and the commands servers send each other, whose results go back as a script of the
 * same form.
 * <pre>
 * &lt;command&gt;
 *   &lt;object class="C" /&gt;                  new C(), or new C(params) with a params element inside,
 *   &lt;object class="C" value="v" /&gt;        C.valueOf(v) or new C(v); a String's text is its value,
 *   &lt;object instance="C" /&gt;               C.getInstance(),
 *   &lt;object class="C" staticfield="f" /&gt;  the static field C.f,
 *   &lt;object enum="E" ordinal="n" /&gt;       the n-th constant of E,
 *   &lt;object array="T"&gt;&lt;params&gt;...     an array of T,
 *   &lt;call method="m" [staticClass="C"] [dropResponse="true"]&gt;&lt;params&gt;...&lt;/call&gt;
 * &lt;/command&gt;</pre>
 * A call runs on the last object before it in the same command (or in the same params), or on
 * the static class; a call whose response is not dropped gives the object the calls after it act
 * on. The objects made directly in a command are the entries (getObjects); the result of a
 * command is the return of its last call that keeps its response, or else its last object;
 * getResults and getResultSets give the script's result set (the list of its commands' results)
 * as their one entry; getResult writes the results back as a script. A script names and calls
 * only the project's own classes and the values and collections of the JDK (allowed).
 */
public class ResponseParser {

    private static final String LOG_TAG = "xmlScriptReader";

    private final Reader reader;
    private Object config;
    private Object threadData;
    private boolean parsed = false;
    private boolean valid = false;
    private final List<Object> objects = new ArrayList<Object>();
    private final List<Object> results = new ArrayList<Object>();

    public ResponseParser(String filePath) {
        Reader r;
        try {
            r = new InputStreamReader(new FileInputStream(filePath), StandardCharsets.UTF_8);
        } catch (IOException ex) {
            if (logging.getInstance().perrReady()) {
                logging.getInstance().perr(LOG_TAG, "constructor", "ERROR: Unable to open (" + filePath + "). " + ex);
            }
            r = null;
        }
        this.reader = r;
    }

    public ResponseParser(InputStream input) {
        this.reader = new InputStreamReader(input, StandardCharsets.UTF_8);
    }

    public ResponseParser(Reader input) {
        this.reader = input;
    }

    public void setConfig(Object config) {
        this.config = config;
    }

    public void setConfiguration(Object config) {
        this.config = config;
    }

    public Object getConfig() {
        return config;
    }

    public void setThreadData(Object threadData) {
        this.threadData = threadData;
    }

    public Object getThreadData() {
        return threadData;
    }

    /**
     * Reads and runs the script once.
     *
     * @return true when the whole script was read.
     */
    public boolean parse() {
        if (parsed) {
            return valid;
        }
        parsed = true;
        if (reader == null) {
            return false;
        }
        try {
            StringBuilder text = new StringBuilder();
            char[] buf = new char[8192];
            for (int n; (n = reader.read(buf)) > 0;) {
                text.append(buf, 0, n);
            }
            reader.close();
            String script = text.toString().trim();
            if (script.startsWith("<?xml")) {
                script = script.substring(script.indexOf("?>") + 2);
            }
            SAXParserFactory.newInstance().newSAXParser().parse(
                    new InputSource(new StringReader("<script>" + script + "</script>")), new ScriptHandler());
            valid = true;
        } catch (Exception ex) {
            if (logging.getInstance().perrReady()) {
                logging.getInstance().perr(LOG_TAG, "parse", "ERROR: Unable to read the script. " + ex);
            }
            valid = false;
        }
        return valid;
    }

    public boolean execute() {
        return parse();
    }

    public boolean load() {
        return parse();
    }

    public boolean isValid() {
        return parse();
    }

    public List<Object> parseData() {
        parse();
        return objects;
    }

    public List<Object> getObjects() {
        return objects;
    }

    public List<Object> getEntries() {
        return objects;
    }

    public List getResults() {
        return Collections.singletonList(results);
    }

    public List getResultList() {
        return results;
    }

    public ArrayList getResultSets() {
        return new ArrayList(Collections.singletonList(results));
    }

    /**
     * The results as a script that another parser reads back into the same objects.
     */
    public String getResult() {
        StringBuilder sb = new StringBuilder("<top>\n");
        for (Object result : results) {
            if (result == null) {
                continue;
            }
            String xml = XmlCommandBuilder.buildXmlObject(result, "\t");
            if (xml.trim().startsWith("<command>")) {
                sb.append(xml);
            } else {
                sb.append("<command>\n").append(xml).append("</command>\n");
            }
        }
        return sb.append("</top>\n").toString();
    }

    public String getResultText() {
        return getResult();
    }

    public String getOutput() {
        return getResult();
    }

    /** One open element of the script. */
    private static final class Frame {
        final String name;
        final Attributes attrs;
        final List<Object> values = new ArrayList<Object>();
        final StringBuilder text = new StringBuilder();
        List<Object> params = new ArrayList<Object>();
        Object result;
        boolean hasResult;
        Object subject;
        boolean hasSubject;

        Frame(String name, Attributes attrs) {
            this.name = name;
            this.attrs = new org.xml.sax.helpers.AttributesImpl(attrs);
        }
    }

    private final class ScriptHandler extends DefaultHandler {
        private final List<Frame> stack = new ArrayList<Frame>();

        private Frame top() {
            return stack.get(stack.size() - 1);
        }

        @Override
        public void startElement(String uri, String localName, String qName, Attributes attrs) {
            stack.add(new Frame(qName.toLowerCase(), attrs));
        }

        @Override
        public void characters(char[] ch, int start, int length) {
            top().text.append(ch, start, length);
        }

        @Override
        public void endElement(String uri, String localName, String qName) {
            Frame frame = stack.remove(stack.size() - 1);
            Frame parent = stack.isEmpty() ? null : top();
            try {
                if (frame.name.equals("params")) {
                    if (parent != null) {
                        parent.params = frame.values;
                    }
                } else if (frame.name.equals("object")) {
                    Object value = buildObject(frame);
                    if (parent != null) {
                        parent.values.add(value);
                        parent.hasSubject = false;
                    }
                } else if (frame.name.equals("call")) {
                    Object target = null;
                    if (frame.attrs.getValue("staticClass") == null && parent != null && (parent.hasSubject || !parent.values.isEmpty())) {
                        target = parent.hasSubject ? parent.subject : parent.values.get(parent.values.size() - 1);
                    }
                    Object ret = call(frame, target);
                    if (parent != null && !"true".equalsIgnoreCase(frame.attrs.getValue("dropResponse"))) {
                        parent.result = parent.subject = ret;
                        parent.hasResult = parent.hasSubject = true;
                    }
                } else if (frame.name.equals("command")) {
                    objects.addAll(frame.values);
                    if (frame.hasResult) {
                        results.add(frame.result);
                    } else if (!frame.values.isEmpty()) {
                        results.add(frame.values.get(frame.values.size() - 1));
                    }
                }
            } catch (Throwable ex) {
                Throwable cause = ex.getCause() != null ? ex.getCause() : ex;
                if (logging.getInstance().perrReady()) {
                    logging.getInstance().perr(LOG_TAG, "endElement", "ERROR: <" + frame.name + "> " + cause);
                }
                if (frame.name.equals("object")) {
                    throw new IllegalStateException("<object> " + cause, cause);
                }
                if (frame.name.equals("call") && parent != null) {
                    parent.result = "ERROR: " + cause;
                    parent.hasResult = true;
                }
            }
        }
    }

    private static Object buildObject(Frame frame) throws Exception {
        Attributes a = frame.attrs;
        if (a.getValue("instance") != null) {
            return scriptClass(a.getValue("instance")).getMethod("getInstance").invoke(null);
        }
        if (a.getValue("staticfield") != null) return scriptClass(a.getValue("class")).getField(a.getValue("staticfield")).get(null);
        if (a.getValue("enum") != null) {
            return scriptClass(a.getValue("enum")).getEnumConstants()[Integer.parseInt(a.getValue("ordinal"))];
        }
        if (a.getValue("array") != null) {
            Class<?> type = classFor(a.getValue("array"));
            Object array = Array.newInstance(type, frame.params.size());
            for (int i = 0; i < frame.params.size(); i++) {
                Array.set(array, i, frame.params.get(i));
            }
            return array;
        }
        Class<?> cls = scriptClass(a.getValue("class"));
        if (cls == String.class) {
            return unescape(frame.text.toString());
        }
        String value = a.getValue("value");
        if (value != null) {
            try {
                Method valueOf = cls.getMethod("valueOf", String.class);
                if (Modifier.isStatic(valueOf.getModifiers()) && cls.isAssignableFrom(valueOf.getReturnType())) {
                    return valueOf.invoke(null, value);
                }
            } catch (NoSuchMethodException ex) {
                // fall back to the String constructor
            }
            return cls.getConstructor(String.class).newInstance(value);
        }
        for (Constructor<?> c : cls.getDeclaredConstructors()) {
            if (fits(c, frame.params)) {
                c.setAccessible(true);
                return c.newInstance(frame.params.toArray());
            }
        }
        throw new NoSuchMethodException(cls.getName() + ".<init>" + frame.params);
    }

    private static Object call(Frame frame, Object target) throws Exception {
        String name = frame.attrs.getValue("method");
        String staticClass = frame.attrs.getValue("staticClass");
        Class<?> cls = staticClass != null ? scriptClass(staticClass) : allowed(target.getClass());
        for (Method m : cls.getMethods()) {
            if (m.getName().equals(name) && fits(m, frame.params)) {
                return m.invoke(target, frame.params.toArray());
            }
        }
        for (Class<?> c = cls; c != null; c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                if (m.getName().equals(name) && fits(m, frame.params)) {
                    m.setAccessible(true);
                    return m.invoke(target, frame.params.toArray());
                }
            }
        }
        throw new NoSuchMethodException(cls.getName() + "." + name + frame.params);
    }

    private static boolean fits(Executable e, List<Object> args) {
        Class<?>[] types = e.getParameterTypes();
        if (types.length != args.size()) {
            return false;
        }
        for (int i = 0; i < types.length; i++) {
            Object arg = args.get(i);
            Class<?> t = types[i].isPrimitive() ? Array.get(Array.newInstance(types[i], 1), 0).getClass() : types[i];
            if (arg == null ? types[i].isPrimitive() : !t.isInstance(arg)) {
                return false;
            }
        }
        return true;
    }

    private static Class<?> classFor(String name) throws ClassNotFoundException {
        switch (name) {
            case "int": return int.class;
            case "long": return long.class;
            case "short": return short.class;
            case "byte": return byte.class;
            case "char": return char.class;
            case "boolean": return boolean.class;
            case "float": return float.class;
            case "double": return double.class;
            default: return scriptClass(name);
        }
    }

    /**
     * The class a script names, loaded without running its static code, when scripts may use it.
     */
    private static Class<?> scriptClass(String name) throws ClassNotFoundException {
        return allowed(Class.forName(name, false, ResponseParser.class.getClassLoader()));
    }

    /**
     * The classes scripts name and call: the project's own, and the strings, numbers, dates and
     * enums of java.* and the lists, sets and maps of java.util that XmlCommandBuilder writes.
     */
    static Class<?> allowed(Class<?> cls) throws ClassNotFoundException {
        String name = cls.getName();
        if (cls.isPrimitive() || name.startsWith("wc.") || name.startsWith("unnamed.")
                || name.startsWith("java.") && (cls == String.class || cls == Boolean.class || cls == Character.class
                || Number.class.isAssignableFrom(cls) || Date.class.isAssignableFrom(cls) || cls.isEnum())
                || name.startsWith("java.util.") && (Collection.class.isAssignableFrom(cls) || Map.class.isAssignableFrom(cls))) {
            return cls;
        }
        throw new ClassNotFoundException(name + " is not a class scripts use");
    }

    /**
     * Undoes the escaping XmlCommandBuilder gives a String.
     */
    private static String unescape(String s) {
        return s.replace("%2B", "+").replace("%26", "&")
                .replace("&lt;", "<").replace("&gt;", ">").replace("&amp;", "&");
    }
}
