/*
 * Test helpers that write a small text-only PDF with a hand-built cross-reference table, and run a
 * job through the command-line entry point, returning its log. The writer lays out the catalog,
 * page tree and font first, then one page and content-stream pair per page.
 */
package jp.co.cybelio.pdfutilities;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** テスト用の小さなPDFを作り、コマンドラインと同じ経路でジョブを実行する補助クラス */
public final class TestPdfs {

	private TestPdfs() {
	}

	/**
	 * 各ページに "Page n" と書かれた、A4 で classic xref の PDF 1.4 を書きます。
	 */
	public static File write(File file, int pages) throws Exception {
		List<String> objs = new ArrayList<>();
		StringBuilder kids = new StringBuilder();
		objs.add("<< /Type /Catalog /Pages 2 0 R >>");
		// The page tree's slot is filled after the loop, once every page's object number is known.
		objs.add(null);
		objs.add("<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>");
		for (int i = 0; i < pages; i++) {
			// Object numbers start at 1, so the first page is object 4 and its content stream
			// object 5.
			int page = objs.size() + 1;
			String content = "BT /F1 24 Tf 72 720 Td (Page " + (i + 1) + ") Tj ET";
			objs.add("<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Resources << /Font << /F1 3 0 R >> >> /Contents "
					+ (page + 1) + " 0 R >>");
			objs.add("<< /Length " + content.length() + " >>\nstream\n" + content + "\nendstream");
			kids.append(page).append(" 0 R ");
		}
		objs.set(1, "<< /Type /Pages /Kids [" + kids + "] /Count " + pages + " >>");
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write("%PDF-1.4\n%\u00e2\u00e3\u00cf\u00d3\n".getBytes(StandardCharsets.ISO_8859_1));
		int[] offsets = new int[objs.size()];
		for (int i = 0; i < objs.size(); i++) {
			// Each object's byte offset is taken before writing, because the xref table needs it.
			offsets[i] = out.size();
			out.write(((i + 1) + " 0 obj\n" + objs.get(i) + "\nendobj\n").getBytes(StandardCharsets.ISO_8859_1));
		}
		int xref = out.size();
		StringBuilder sb = new StringBuilder("xref\n0 " + (objs.size() + 1) + "\n0000000000 65535 f \n");
		for (int offset : offsets) {
			// Every xref entry is exactly 20 bytes long, ending in a space and a newline.
			sb.append(String.format("%010d 00000 n \n", offset));
		}
		sb.append("trailer\n<< /Size " + (objs.size() + 1) + " /Root 1 0 R >>\nstartxref\n" + xref + "\n%%EOF\n");
		out.write(sb.toString().getBytes(StandardCharsets.ISO_8859_1));
		Files.write(file.toPath(), out.toByteArray());
		return file;
	}

	/**
	 * "-exec 入力 出力 key=value…" と同じ経路でジョブを実行し、実行ログを返します。
	 */
	public static String exec(File in, File out, String... keys) throws Exception {
		String[] args = new String[keys.length + 2];
		// A null file becomes an empty argument.
		args[0] = in == null ? "" : in.getPath();
		args[1] = out == null ? "" : out.getPath();
		System.arraycopy(keys, 0, args, 2, keys.length);
		return new ProfileExecutor().execCommandLine(args);
	}
}
