package ch.abacus.java.nls;

import java.util.Locale;
import java.util.ResourceBundle;

/**
 * <p>Translated client texts from the ClientNls resource bundle</p>
 * The language is read from the system property user.language on every call, so changing it
 * takes effect at once. English is the base bundle; there is no fallback to the default locale.
 */
public final class ClientNls {
	private static final String BUNDLE_NAME = "ch.abacus.java.nls.ClientNls";

	private ClientNls() {
	}

	/**
	 * @param key text key
	 * @return the text in the current language, the key itself if there is no text for it
	 */
	public static String getTranslatedText(String key) {
		// Only the language is used, not the country. With the no-fallback control, a missing
		// language goes straight to the base bundle. getBundle caches bundles, so repeated calls
		// don't reload files.
		ResourceBundle bundle = ResourceBundle.getBundle(BUNDLE_NAME, new Locale(System.getProperty("user.language", "")),
				ResourceBundle.Control.getNoFallbackControl(ResourceBundle.Control.FORMAT_PROPERTIES));
		// A missing key returns the key instead of throwing MissingResourceException.
		return bundle.containsKey(key) ? bundle.getString(key) : key;
	}

	/**
	 * Like {@link #getTranslatedText(String)}, with the placeholders {0}, {1}, ... replaced by
	 * the arguments.
	 * @param key text key
	 * @param args placeholder values
	 * @return the filled in text
	 */
	public static String getTranslatedTextArgs(String key, String[] args) {
		String text = getTranslatedText(key);
		for (int i = 0; i < args.length; i++) {
			// This is plain replacement, not MessageFormat, so quotes aren't special and unmatched
			// placeholders stay. A null argument gives "null", and each argument's text is
			// searched by the later steps.
			text = text.replace("{" + i + "}", String.valueOf(args[i]));
		}
		return text;
	}
}
