package com.zenvoto.ecommon.html;

import org.clapper.util.html.HTMLUtil;

/**
 * Provides utitily methods to convert, escape, strip html
 *
 */
public class HtmlUtils {
	
	/**
	 * Converts character entities of the given content via HTMLUtil.
	 *
	 * @param schOutput original string content
	 * @return converted string content
	 */
	public static String convertCharacterEntities(String schOutput) {
		// Every method here only delegates to org.clapper's HTMLUtil, so null handling and the
		// entity set are those of that library.
		return HTMLUtil.convertCharacterEntities(schOutput);
	}

	/**
	 * Escapes html in the given html template
	 *
	 * @param tmplHtml template html
	 * @return escaped html
	 */
	public static String escapeHTML(String tmplHtml) {
		return HTMLUtil.escapeHTML(tmplHtml);
	}

	/**
	 * Creates html safe HTML with named characters. <br>
	 *
	 * @param schoutput to be converted
	 * @return html safe HTML with named characters
	 */
	public static String makeCharacterEntities(String schoutput) {
		return HTMLUtil.makeCharacterEntities(schoutput);
	}

	/**
	 * Strips all html tags from the given html <br>
	 *
	 * @param html to be stripped
	 * @return stripped plain text html string
	 */
	public static String stripHTMLTags(String html) {
		// This returns markup-free text without the layout formatting that textFromHTML applies.
		return HTMLUtil.stripHTMLTags(html);
	}

	/**
	 * Formats html into readable text
	 * @param html html to be readable formatted
	 * @return readable formatted plain text
	 */
	public static String textFromHTML(String html) {
		return HTMLUtil.textFromHTML(html);
	}

}
