package torberel;

import java.io.File;
import java.io.RandomAccessFile;

public class HTML {
	
	
	/**
	 * Read the given template, replacing each $key$ with its value.
	 * Returns null if the template cannot be read.
	 */
	public static String getTemplate(String fname, String[] keys, String[] values) {
		RandomAccessFile raf = null;
		
		File template = getTemplateFile(fname);
		
		try {
			raf = new RandomAccessFile(template, "r");
			
			byte[] bytz = new byte[ (int) raf.length()];
			raf.readFully(bytz);

			return replaceTemplate(new String(bytz), keys, values);
		}
		catch ( Exception e) {
			e.printStackTrace();
			return null;
		}
		finally {
			try {
				raf.close();
			}
			catch ( Exception dropped) {}
		}
	}
	
	
	/**
	 * Read the given template without replacements.
	 */
	public static String getTemplate(String fname) {
		return getTemplate(fname, new String[] {}, new String[] {});
	}
	
	
	/**
	 * fetch the given filename under the Template Dir
	 * @param fname
	 * @return the template file, from the fallback dir if not in the first
	 */
	public static File getTemplateFile(String fname) {
		File template = new File(Boot.templatesDir(), fname);
		if (template.exists() == false) {
			template = new File(Boot.exampleTemplatesDir(), fname);
		}
		return template;
	}

	
	private static String replace(String text, String replaceMe, String replaceWith) {
		int low = text.indexOf(replaceMe);
		if (low < 0) {
			return text;
		}
		else {
			String prefix = text.substring(0, low);
			String suffix = text.substring(low + replaceMe.length());
			prefix = prefix + replaceWith;
			prefix = prefix + suffix;
			return replace(prefix, replaceMe, replaceWith);
		}
	}
	
	// replaces only as many keys as there are both keys and values
	private static String replaceTemplate(String src, String[] key, String[] value) {
		int len = Math.min(value.length, key.length);
		
		for ( int i = 0; i < len; i++) {
			src = replace(src, "$" + key[i] + "$", value[i]);
		}
		return src;
	}
}
