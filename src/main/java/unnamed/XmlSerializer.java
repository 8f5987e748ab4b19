/*
 * Describes an object in XML as a self-closing object element that names its class, followed by
 * method-call elements built by XmlCommandBuilder from the object's public getters. collectGetters
 * picks the is-methods returning boolean and the methods whose names end in Get. buildSetters
 * invokes each of these and writes one Put call per map entry, one Add call per collection
 * element, and otherwise a single call named with Set or, for boolean getters, the property name.
 * toXmlCommand wraps the tabbed output in a command element.
 */
package unnamed;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import wc.utils.logging.logging;

public class XmlSerializer {
	private static final String logTag = "XMLSerializationUtils";
	
	public static String toXmlCommand(Object object) {
		StringBuilder writeTime = new StringBuilder(512);
		writeTime.append("<command>\n");
		writeTime.append(toXmlTabbed(object));
		writeTime.append("</command>\n");
		return writeTime.toString();
	}
	
	/**
	 * 
	 * @param object
	 * @param tab 		indentation prefix
	 * @return
	 */
	public static String toXml(Object object, String tab) {
		StringBuilder res = new StringBuilder();
		res.append(tab).append("<object class=\"");
		// The object element closes itself, so the method-call lines that follow are siblings
		// rather than children.
		res.append(object.getClass().getName());
		res.append("\" />\n");
		
		// Superclasses are not walked separately, since getMethods already includes inherited
		// public methods.
		Collection<Method> getters = collectGetters(object, false);
		res.append(buildSetters(object, getters, tab));
		
		res.append("\n");
		return res.toString();
	}

	/** Tabbed Version */
	public static String toXmlTabbed(Object object){
		return toXml(object, "\t");
	}
	
	/**
	 * Collects the boolean "is" getters and the methods ending in "Get".
	 * 
	 * @param object
	 * @param includeSuperclasses
	 * @return
	 */
	private static Collection<Method> collectGetters(Object object, boolean includeSuperclasses) {
		List<Method> candidates = new ArrayList<Method>();
		
		Class<? extends Object> current = object.getClass();
		candidates.addAll(Arrays.asList(current.getMethods()));
		current = current.getSuperclass();
		
		if (includeSuperclasses) {
			while (null != current) {
				candidates.addAll(Arrays.asList(current.getMethods()));
				current = current.getSuperclass();
			}
		}
		
		List<Method> res = new ArrayList<Method>();
		for (Method m : candidates) {
			// Example: nameGet qualifies and later becomes nameSet, and isActive returning boolean
			// qualifies and becomes active.
			if (isBooleanGetter(m) || (m.getName().endsWith("Get") && !m.getReturnType().equals(Void.class))) {
				res.add(m);
			}
		}
		return res;
	}

	/** 
	 * Inner guts, iterating the methods and printing setter data. 
	 */
	private static String buildSetters(Object object, Collection<Method> getters, String tab) {
		StringBuilder res = new StringBuilder(128);
		for (Method m : getters) {
			// The branch follows the declared return type, not the runtime value. A getter
			// declared to return Object is written as one Set call even if it returns a list.
			if (Map.class.isAssignableFrom(m.getReturnType())) {
				// Maps are written as key/value pairs
				
				String name = m.getName().replace("Get","") + "Put";
				Map data = Collections.emptyMap();
				try {
					data = (Map) m.invoke(object);
				} catch (Exception e) {
					if (logging.getInstance().pdebugReady()) {
						logging.getInstance().pdebug(logTag, "buildSetters", "Exception invoking method " + name + ": " + e.getMessage());
					}
				}
				
				// If the invoke fails or the getter returns null, the map stays empty and no
				// entries are written.
				if (null == data) {
					data = Collections.emptyMap();
				}
				for (Object entry : data.entrySet()) {
					List arguments = new ArrayList(1);
					// Each entry becomes one call with two arguments, key then value. For example,
					// attributesGet returning {a=1} gives a single attributesPut call with a and
					// 1.
					arguments.add(((Map.Entry)entry).getKey());
					arguments.add(((Map.Entry)entry).getValue());
					
					res.append(XmlCommandBuilder.buildXmlMethod(name, true, null, arguments, tab))
						.append("\n");
				}
			}
			else if (Collection.class.isAssignableFrom(m.getReturnType())) {
				// Each element becomes its own Add call, in the collection's iteration order.
				String name = m.getName().replace("Get", "") + "Add";
				Collection data = Collections.emptyList();
				try {
					data = (Collection) m.invoke(object);
				} catch (Exception e) {
					if (logging.getInstance().pdebugReady()) {
						logging.getInstance().pdebug(logTag, "buildSetters", "Exception invoking method " + name + ": " + e.getMessage());
					}
				}
				
				if (null == data) {
					data = Collections.emptyList();
				}
				for (Object element : data) {
					List arguments = new ArrayList(1);
					arguments.add(element);
					
					res.append(XmlCommandBuilder.buildXmlMethod(name, true, null, arguments, tab))
						.append("\n");
				}
			}
			else {
				// The replace call removes every Get in the name, not only the suffix, so a name
				// such as GetterGet becomes terSet.
				String name = isBooleanGetter(m) ? propertyName(m): m.getName().replace("Get", "") + "Set";
				Object value = null;
				try {
					value = m.invoke(object);
				} catch (Exception e) {
					if (logging.getInstance().pdebugReady()) {
						logging.getInstance().pdebug(logTag, "buildSetters", "Exception invoking method " + name + ": " + e.getMessage());
					}
				}
				
				// A null result, or a getter that threw, writes nothing for that property.
				if (null != value) {
					List arguments = new ArrayList();
					
					if (value instanceof Character) {
						// Only a tab is turned into the two-character text backslash-t; any other
						// character becomes a one-character string.
						value = escapeChar((Character)value);
					}
					else if (value instanceof String) {
					}
					
					arguments.add(value);
					
					res.append(XmlCommandBuilder.buildXmlMethod(name, true, null, arguments, tab))
							.append("\n");
				}
			}
				
		}
		return res.toString();
	}
	
	private static String propertyName(Method m) {
		// The leading is is always present, because only methods that pass isBooleanGetter reach
		// here. For example, isEnabled becomes enabled.
		String res = m.getName().replaceFirst("is", "");
		return res.substring(0,1).toLowerCase() + res.substring(1);
	}
	
	private static boolean isBooleanGetter(Method m) {
		return m.getName().startsWith("is") && 
			(m.getReturnType().equals(Boolean.TYPE) || m.getReturnType().equals(Boolean.class));
	}
	
	private static String escapeChar(char c) {
		if (c == '\t') { return "\\t"; } // escape tabs
		
		return String.valueOf(c);
	}
}
