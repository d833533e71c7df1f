package com.zalroren.ua.adapter.framework.base;

import com.zalroren.ua.adapter.exceptions.BOException;
import com.zalroren.ua.adapter.exceptions.TemplateException;

import java.lang.reflect.Array;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Fills the placeholders ${name} of a definition string: a field of the business object (its
 * request object's getter), else one of its variables. A list or array gives its first item,
 * null gives "". Text outside placeholders is left as it is.
 */
public class SimpleVariableTemplater {

	private static final Pattern PLACEHOLDER = Pattern.compile("\\$\\{([^}]*)\\}");

	/**
	 * @return the filled string, null for null
	 * @throws TemplateException for a name that is neither a field nor a variable, or a field
	 * that cannot be read
	 */
	public static String translate(String template, BusinessObject bo) throws TemplateException {
		if (template == null) {
			return null;
		}
		Matcher matcher = PLACEHOLDER.matcher(template);
		StringBuffer out = new StringBuffer();
		while (matcher.find()) {
			String name = matcher.group(1).trim();
			Object value;
			if (bo.isField(name)) {
				try {
					value = bo.getFieldValue(name);
				} catch (BOException e) {
					throw new TemplateException("Field " + name + " cannot be read: " + e.getMessage(), 130);
				}
			} else if (bo.isVariable(name) || (bo.getVariables() != null && bo.getVariables().containsKey(name))) {
				value = bo.getVariableValue(name);
			} else {
				throw new TemplateException("${" + name + "} is neither a field nor a variable.", 130);
			}
			matcher.appendReplacement(out, Matcher.quoteReplacement(asText(value)));
		}
		matcher.appendTail(out);
		return out.toString();
	}

	private static String asText(Object value) {
		if (value instanceof List) {
			value = ((List)value).isEmpty() ? null : ((List)value).get(0);
		} else if (value != null && value.getClass().isArray()) {
			value = (Array.getLength(value) == 0) ? null : Array.get(value, 0);
		}
		return (value == null) ? "" : String.valueOf(value);
	}
}
