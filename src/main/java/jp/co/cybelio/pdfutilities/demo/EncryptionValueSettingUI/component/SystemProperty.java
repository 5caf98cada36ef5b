/*
 * Takes a snapshot of the JVM system properties as {name, value} rows sorted by name.
 */
package jp.co.cybelio.pdfutilities.demo.EncryptionValueSettingUI.component;

import java.util.Properties;
import java.util.TreeSet;

/**
 * システムプロパティの一覧を取得するクラス.<br>
 */
public class SystemProperty {

	/**
	 * システムプロパティを名前順に返します。
	 *
	 * @return {名前, 値} の配列
	 */
	public static String[][] getSystemProperties() {
		Properties props = System.getProperties();
		// stringPropertyNames yields only entries whose key and value are both Strings, and
		// TreeSet sorts them in natural String order.
		TreeSet<String> names = new TreeSet<>(props.stringPropertyNames());
		String[][] rows = new String[names.size()][];
		int i = 0;
		for (String name : names) {
			rows[i++] = new String[] { name, props.getProperty(name) };
		}
		return rows;
	}
}
