package jp.co.cybelio.pdfutilities.util;

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * L10n Utility.<br>
 * <br>
 * This class provides a set of utility functions of resource bundle/
 * properties.<br>
 * Always utilize this as singleton. Therefore, do not use constructor and use
 * getL10n function to get instance.<br>
 * <br>
 * 
 * 
 */
public class L10nUtility {
    /**
     * Constructor, set ResourceBundle to private member variable messages.
     * 
     * @param bundle
     *            ResourceBundle
     */
    protected L10nUtility(ResourceBundle bundle) {
        this.messages = bundle;
    }

    /**
     * Get instance of this class.<br>
     * This is the only way to get instance of this class.<br>
     * 
     * @param baseName
     *            name of resource
     * @return instance of this class
     */
    public static synchronized L10nUtility getL10n(String baseName) {
        // Instances are cached per baseName, and synchronized guards the HashMap. The default
        // locale is read only on the first call for each name.
        L10nUtility util = L10nUtility.mapping.get(baseName);

        if (util == null) {
            ClassLoader loader = Thread.currentThread().getContextClassLoader();
            // A missing bundle throws MissingResourceException, and nothing is cached for that
            // name.
            ResourceBundle bundle =
                    ResourceBundle.getBundle(baseName, Locale.getDefault(),
                            loader);
            util = new L10nUtility(bundle);
            L10nUtility.mapping.put(baseName, util);
        }

        return util;
    }

    /**
     * Get String.<br>
     * 
     * @param key
     *            key
     * @return String
     * @throws MissingResourceException
     *             if resource bundle is missing
     */
    public String getString(String key) throws MissingResourceException {
        return messages.getString(key);
    }

    /**
     * Get String.<br>
     * 
     * @param key
     *            key
     * @param arg
     *            argument
     * @return String
     * @throws MissingResourceException
     *             if resource bundle is missing
     */
    public String getString(String key, Object arg)
            throws MissingResourceException {
        // The single argument is wrapped into a one-element array.
        return getString(key, new Object[] { arg });
    }

    /**
     * Get String.<br>
     * 
     * @param key
     *            key
     * @param args
     *            argument
     * @return String
     * @throws MissingResourceException
     *             if resource bundle is missing
     */
    public String getString(String key, Object[] args)
            throws MissingResourceException {
        // Keys read through this method are MessageFormat patterns, so single quotes must be
        // doubled.
        return MessageFormat.format(messages.getString(key), args);
    }

    private ResourceBundle messages = null;

    private static Map<String, L10nUtility> mapping =
            new HashMap<String, L10nUtility>();
}
