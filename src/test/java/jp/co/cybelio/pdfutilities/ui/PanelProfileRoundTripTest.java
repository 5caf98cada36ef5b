/*
 * Checks that each GUI panel's profile survives a load and a save. Each CSV row names a panel
 * class in this package and key=value pairs separated by semicolons, which become CRLF profile
 * text, are loaded into a panel made by reflection, and are written back with createProfileFromUi.
 * Every input key must return with the same value, extra keys the panel writes are ignored, and
 * saving the reloaded output must reproduce it exactly.
 */
package jp.co.cybelio.pdfutilities.ui;

import static org.junit.jupiter.api.Assertions.*;

import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

import jp.co.cybelio.pdfutilities.PDFUtilPluginUI;
import jp.galnovo.documentparser.util.PropertyFile;

/**
 * GUI のプロファイル保存・読込の往復テスト.<br>
 * buildUiFromProfile で画面に載せた値が createProfileFromUi で同じキー・同じ値に戻ることを確かめます。
 */
class PanelProfileRoundTripTest {

	@ParameterizedTest
	@CsvSource(delimiter = '|', value = {
		"EncryptUI|OwnerPassword=o1;UserPassword=u1;Revision=2;Permission=-44",
		"EncryptUI|OwnerPassword=o1;UserPassword=u1;Revision=5;Permission=-3376",
		"DrawStringUI|X=12.5;Y=30.0;String=Ab;Bold=true;Outline=true;Points=24.0;HRatio=80.0;StrokeWidth=2.0;Color=1.0,0.0,0.0,;LastLayer=false;Page=2,3,;RotationAngle=45;Transparency=40;Action=2;TilePage=true",
		"DrawImageUI|Path=/tmp/a.png;X=12.0;Y=30.0;HSize=50.0;VSize=60.0;FitPage=false;TilePage=false;LastLayer=false;Action=1;Transparency=60;Page=2,3,",
		"ExtractUI|Page=3,4,5,",
		"HyperLinkUI|X=1.0;Y=2.0;HSize=3.0;VSize=4.0;URL=http://e/;Page=2,",
		"EmbedFileUI|X=1.0;Y=2.0;HSize=3.0;VSize=4.0;Path=/tmp/a.txt;IconPath=/tmp/i.png;MIME=text/plain;Page=1,2,",
		"MergeUI|Files=/tmp/a.pdf,/tmp/b.pdf,;SortMode=ByName;SortOrder=DescentOrder",
		"RestrictUI|AcceptURI=http://x/;TimeLimitFrom=202401011200;TimeLimit=202412312359;AcceptViewer=3;AdmitBrowser=false;PageLayout=2;InitialViewPage=5;InsertBlankPage=false;PrintPreset=false",
		"RestrictByLocationUI|RestrictURI=http://x/;Alert=A1;Alert2=A2",
		"PDFXConverterUI|InputICCProfilePath=/a.icc;OutputICCProfilePath=/b.icc;RenderingIntent=1;UseEmbeddedProfile=false;RegistryName=R;OutputConditionIdentifier=I;OutputCondition=C",
		"ConfigPanel|ViewerPath=/usr/bin/v;BootAcrobat=true;ShowSplash=true;ProfileVersionCheck=false;FixStreamBugs=false;LogMode=true;LogLevel=2;LogDir=/tmp/l.log;LogFileLimit=3;LogFileCount=4",
		"TaskPanel|Exec0=a.profile,Extract,/tmp/a.profile,;Exec1=b.profile,Merge,/tmp/b.profile,;Profile=/tmp/a.profile,/tmp/b.profile,",
	})
	void profileSurvivesLoadAndSave(String panel, String keys) throws Exception {
		// Semicolons become CRLF line ends and a final CRLF closes the last line, so "Page=3,4,5,"
		// becomes that one line followed by CRLF.
		String in = keys.replace(";", "\r\n") + "\r\n";
		String saved = load(panel, in).createProfileFromUi();
		Map<String, String> want = parse(in), got = parse(saved);
		for (String key : want.keySet())
			assertEquals(want.get(key), got.get(key), panel + " " + key);
		// This round compares whole texts, so a value that changes on every save fails here even
		// when its key passed above.
		assertEquals(saved, load(panel, saved).createProfileFromUi(), panel + " second round");
	}

	private static PDFUtilPluginUI load(String panel, String profile) throws Exception {
		// The panel class needs a public constructor taking two strings; it gets the panel name
		// and the version 1.0.0.
		PDFUtilPluginUI ui = (PDFUtilPluginUI) Class.forName("jp.co.cybelio.pdfutilities.ui." + panel)
				.getConstructor(String.class, String.class).newInstance(panel, "1.0.0");
		ui.buildUiFromProfile(new PropertyFile(profile.getBytes("UTF-8"), "UTF-8"));
		return ui;
	}

	private static Map<String, String> parse(String profile) {
		Map<String, String> m = new LinkedHashMap<>();
		for (String line : profile.split("\r\n")) {
			int eq = line.indexOf('=');
			// Splitting at the first '=' keeps later '=' signs in the value, eq > 0 skips blank
			// lines and lines starting with '=', and a repeated key keeps its last value.
			if (eq > 0) m.put(line.substring(0, eq), line.substring(eq + 1));
		}
		return m;
	}
}
