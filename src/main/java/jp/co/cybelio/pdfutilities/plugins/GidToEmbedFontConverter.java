/*
 * Embeds font programs for PDF fonts that use an Identity encoding but carry no FontFile2 or
 * FontFile3: fonts are loaded through a FontMapper, content streams are scanned for the glyph
 * codes each such font draws, and a subset font built from those glyphs is added to the document.
 * exec validates input and loads the font map into the shared fontmap field. It then runs convert
 * on the given PDF, or on every .pdf found at a path, writing each converted file back. convert
 * builds one FontInfo per resource alias and uses PDFStreamTokenizer to find Tf and text
 * operators. It registers glyphs on each font's lazily created FontParser, then adds a FontFile2
 * stream, links it from the FontDescriptor and renames the font with a subset prefix.
 * FontInfo.getFont reads fontmap, so the map must be loaded before convert runs.
 */
package jp.co.cybelio.pdfutilities.plugins;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Random;
import java.util.Vector;

import jp.galnovo.documentparser.fonts.FontMapper;
import jp.galnovo.documentparser.fonts.FontParser;
import jp.galnovo.documentparser.pdf.parser.PDF;
import jp.galnovo.documentparser.pdf.parser.PDFObject;
import jp.galnovo.documentparser.pdf.parser.filter.PDFFilter;
import jp.galnovo.documentparser.pdf.parser.type.PDFData;
import jp.galnovo.documentparser.pdf.parser.type.PDFDataArray;
import jp.galnovo.documentparser.pdf.parser.type.PDFDataDecimal;
import jp.galnovo.documentparser.pdf.parser.type.PDFDataDictionary;
import jp.galnovo.documentparser.pdf.parser.type.PDFDataIndirect;
import jp.galnovo.documentparser.pdf.parser.type.PDFDataName;
import jp.galnovo.documentparser.pdf.parser.type.PDFDataStream;
import jp.galnovo.documentparser.pdf.parser.type.PDFDataString;
import jp.galnovo.documentparser.util.DocumentParserImplements;
import jp.galnovo.documentparser.util.PropertyFile;
import jp.co.cybelio.pdfutilities.PDFUtilPlugin;
import jp.co.cybelio.pdfutilities.PDFUtilPluginUI;
import jp.co.cybelio.pdfutilities.log.PDFUtilLogger;
import jp.co.cybelio.pdfutilities.ui.GidToEmbedFontConverterUI;
import jp.co.cybelio.pdfutilities.util.InputValidationException;
import jp.co.cybelio.pdfutilities.util.InputValidator;

/**
 * GIDフォントをEmbedフォントに変換するクラスです。
 */
public class GidToEmbedFontConverter extends PDFUtilPlugin
{
    /**
     * Return codes of convert: RET_OK means the PDF was changed and should be saved, RET_SKIP
     * means it was left unchanged and is counted as skipped.
     */
    private static final int RET_OK = 0;
    private static final int RET_SKIP = 1;
    // font mapping
    private FontMapper fontmap = null;

    //---------------------------------
    // Operator
    private final byte[] DLM_SPACE    = { 0x00, 0x09, 0x0a, 0x0c, 0x0d, 0x20 };
    /**
     * Single-byte sets that the tokenizer tests against one input byte with bMatch; each
     * DLM_COMMAND or DLM_BRACKET byte becomes a token of its own.
     */
    private final byte[] DLM_COMMAND  = { 0x22, 0x27 };
    private final byte[] DLM_BRACKET  = { 0x5b, 0x5d, 0x7b, 0x7d };
    private final byte[] DLM_PREINCLUDE = { 0x2f };
    private final byte[] DLM_POSTINCLUDE = { 0x2a };
    /**
     * An escape byte inside a literal string makes the tokenizer copy it together with the next
     * byte, so an escaped closing delimiter does not end the string.
     */
    private final byte[] DLM_ESCAPE   = { 0x5c };
    /**
     * A hex string is copied from its start byte through its end byte as one token, including any
     * whitespace inside it.
     */
    private final byte[] DLM_HEX_START= { 0x3c };
    private final byte[] DLM_HEX_END  = { 0x3e };
    private final byte[] DLM_STR_START= { 0x28 };
    private final byte[] DLM_STR_END  = { 0x29 };

    /**
     * When a whole token equals KWD_INLINE_START, stackToken adds one more token built from the
     * bytes at pos, using KWD_INLINE_END to decide when to stop copying.
     */
    private final byte[] KWD_INLINE_START  = { 0x49, 0x44 };
    private final byte[] KWD_INLINE_END    = { 0x0d, 0x45, 0x49, 0x0d, 0x51, 0x0d };
    /**
     * Whole-token keywords compared with bCompare: KWD_TF marks a font selection whose name
     * operand is two tokens back, and the other four mark text-showing operators whose operand is
     * the token just before.
     */
    private final byte[] KWD_TJB = { 0x54, 0x4a };
    private final byte[] KWD_TJS = { 0x54, 0x6a };
    private final byte[] KWD_TF  = { 0x54, 0x66 };
    private final byte[] KWD_SQ  = { 0x27 };
    private final byte[] KWD_DQ  = { 0x22 };

    //---------------------------------
    // constructor
    public GidToEmbedFontConverter() throws NoSuchMethodException
    {
    }
    
    @Override
    public String getPluginVersion()
    {
        return "1.0.0";
    }

    @Override
    public PDFUtilPluginUI getPanel()
    {
        return new GidToEmbedFontConverterUI(getPluginName(), getPluginVersion());
    }

    // exec from ui
    @Override
    public PDF exec(PDF out, PropertyFile p) throws Exception
    {
        // Both keys default to empty; an empty PDFFilePath makes exec convert the PDF passed in as
        // out instead of files on disk.
        String fontfile = p.getProperty("FontFilePath", "");
        String pdffile = p.getProperty("PDFFilePath", "");

        return exec(out, fontfile, pdffile);
    }

    // exec member io
    public PDF exec(PDF out, String fontfile, String pdffile) throws Exception
    {
        // Holds convert's return code; in single-PDF mode it is not checked, so a skipped PDF is
        // returned unchanged just like a converted one.
        int errno_conv = -1;

        // to check parameter
        validate(out, fontfile, pdffile);

        //-----------------------------
        // Load Font file(s) - (always load fontfile param)
        if (fontfile.endsWith(".properties")) {
            // A path ending in .properties is handed to FontMapper as a mapping file; any other
            // path, file or directory, is passed as a one-element path list.
            fontmap = new FontMapper(fontfile);
        } else {
            fontmap = new FontMapper(new String[] { fontfile });
        }

        PDFUtilLogger.info("Searching Font files ---");
        // The map holds Entry as a count plus Font[i] and Font[i].File.Uri keys; it is read here
        // only for logging.
        PropertyFile pf = fontmap.getFontMap();

        int numFontEntry = pf.getProperty("Entry", 0);
        PDFUtilLogger.debug("---> " + numFontEntry + " file(s) found.");
        for (int i=0; i<numFontEntry; i++) {
            // File URIs may be stored as a hex string in angle brackets, so they are decoded
            // before logging.
            PDFUtilLogger.debug("---> " + i + " : " + pf.getProperty("Font[" + i + "]", "") + " -> " + decodeFromHex(pf.getProperty("Font[" + i + "].File.Uri", "")));
        }

        //-----------------------------
        // Load PDF file(s) and execute to convert.
        if (pdffile != null && pdffile.length() > 0) {
            // Expands the path, a single file or a directory, into the .pdf files it names; each
            // is then processed on its own.
            String[] pdffiles = DocumentParserImplements.getFileList(new String[] { pdffile }, new String[] { ".pdf" });

            PDFUtilLogger.info("Searching PDF files ---");
            PDFUtilLogger.debug("---> " + pdffiles.length + " file(s) found.");
            for (int i=0; i<pdffiles.length; i++) {
                PDFUtilLogger.debug("---> " + pdffiles[i]);
            }

            int countOK = 0;
            int countNG = 0;
            int countSkip = 0;
            for (int i=0; i<pdffiles.length; i++) {
                PDFUtilLogger.info("Processing... " + pdffiles[i] + " ---");
                // Each file gets a fresh PDF instance, so a failure on one file does not carry
                // over to the next.
                PDF currentPDF = new PDF(pdffiles[i]);

                // Reset for every file so a value left from the previous file is never read.
                errno_conv = -1;
                try {
                    errno_conv = convert(currentPDF);
                    if (errno_conv == RET_OK) {
                        PDFUtilLogger.debug("---> File writing...");
                        // The rebuilt document is written back to the path it was read from,
                        // replacing the input file.
                        DocumentParserImplements.saveimg(pdffiles[i], currentPDF.rebuildPDF());
                        countOK++;
                    } else {
                        countSkip++;
                    }
                } catch (Exception e) {
                    countNG++;
                    // Exceptions are caught per file so the batch goes on; they are counted and
                    // logged here and reported together after the loop.
                    PDFUtilLogger.error("--> Converting error!! :", e, null);
                }
            }
            PDFUtilLogger.info("Converting Results ---");
            PDFUtilLogger.info("---> Total   : " + pdffiles.length);
            PDFUtilLogger.info("---> OK      : " + countOK);
            PDFUtilLogger.info("---> NG      : " + countNG);
            PDFUtilLogger.info("---> Skipped : " + countSkip);
            if (countNG > 0) {
                // Thrown only after every file has been tried and the totals logged; files already
                // saved stay saved.
                throw new Exception("Some of the files were not successfully converted. Please check the debug log.");
            }
            // Batch mode returns null because its results were written to disk, not returned as a
            // PDF.
            return null;

        } else {
            // Convert
            errno_conv = convert(out);
            return out;
        }
    }

    /**
     * Runs before any font or PDF is loaded. Without a PDF path the in-memory PDF is checked
     * through validateInputPDF; with one, the path must be an existing file or directory. The font
     * path must be present, a valid file name, and an existing file or directory.
     */
    public void validate(PDF out, String fontfile, String pdffile) throws Exception
    {

        if(pdffile == null || pdffile.length() ==0)
        {
            this.validateInputPDF(out);
        }
        else
        {
            if(!InputValidator.isFile(pdffile) && !InputValidator.isDirectory(pdffile))
            {
                throw new InputValidationException("pdfutility.errors.checkfile", new String[]{pdffile});
            }
        }

        // fontfile
        if(!InputValidator.isInput(fontfile))
        {
            throw new InputValidationException("pdfutility.errors.required", new String[]{"FontFilePath"});
        }

        if(InputValidator.isInvalidFileName(fontfile))
        {
            throw new InputValidationException("pdfutility.errors.invalidFileName", new String[]{"FontFilePath"});
        }

        if(!InputValidator.isFile(fontfile) && !InputValidator.isDirectory(fontfile))
        {
            throw new InputValidationException("pdfutility.errors.checkfile", new String[]{fontfile});
        }
    }

    // unicode to string
    public static String decodeFromHex(String uni)
    {
        // Only strings starting with an angle bracket are decoded; null, empty or plain strings
        // come back unchanged. Each four hex digits between the first and last character become
        // one char, e.g. "<00410042>" gives "AB": idx 1 reads 0041, idx 5 reads 0042, and idx 9
        // reaches the closing bracket and stops.
        if (uni != null && uni.length() != 0 && uni.charAt(0) == '<') {
            StringBuffer str = new StringBuffer();
            for (int idx=1; idx<uni.length()-1; idx+=4) {
                str.append((char)Integer.parseInt(uni.substring(idx, idx+4), 16));
            }
            return str.toString();
        }

        return uni;
    }

    //------------------------------------------------
    //
    //  Member Functions
    //
    //------------------------------------------------
    // Convert from Non embed to Embed
    private int convert(PDF retPDF) throws Exception
    {
        // Encrypted documents are skipped before any of their streams are read.
        if (retPDF.isEncrypted()) {
            PDFUtilLogger.warn("---> !!! Warning !!! This PDF is encrypted. Skipped", null);
            return RET_SKIP;
        }

        PDFUtilLogger.debug("---> " + retPDF.getLastPageNumber() + " page(s), " + retPDF.getMaxObjectNumber() + " object(s).");

        // 1) Collect used font and page object list.
        //    By using Resources>/Font<<>> dictionary,
        //    Collect list of pair (/fontname, /objnum)
        int pagenumber = retPDF.getLastPageNumber();
        // Keyed by the resource alias string, such as /F1; when pages reuse an alias, only the
        // font object from the first page that uses it is kept.
        HashMap fontlist = new HashMap();
        Vector pgs = new Vector();
        List allpages = retPDF.getAllPageList();

        // merges fonts that all pages uses.
        for (int i=1; i<=pagenumber; i++) {
            // getAllPageList is indexed from 0, while pages are counted from 1.
            PDFObject pgo = (PDFObject)allpages.get(i-1);
            pgs.addElement(pgo);
                PDFData resources = pgo.getParameter("/Resources");

                if (resources != null) {
                    if (resources.isIndirect()) {
                        // Resources and Font entries may be indirect references; each is resolved
                        // to the referenced object's dictionary before the cast.
                        resources = retPDF.getObject(((PDFDataIndirect)resources).getObjectNumber()).getDictionary();
                    }
                    PDFData fonts = ((PDFDataDictionary)resources).getParameter("/Font");
                    if (fonts != null) {
                        if (fonts.isIndirect()) {
                            fonts = retPDF.getObject(((PDFDataIndirect)fonts).getObjectNumber()).getDictionary();
                        }
                        // The dictionary vector alternates key and value, so k steps by two; each
                        // value is cast to an indirect reference to a font object.
                        Vector fs = ((PDFDataDictionary)fonts).get();
                        for (int k=0; k<fs.size(); k+=2) {
                            PDFDataName fn = (PDFDataName)fs.get(k);
                            PDFDataIndirect fd = (PDFDataIndirect)fs.get(k+1);

                            // collects used font in pages.
                            if (fontlist.get(fn.toString()) == null) {
                                // FontInfo walks the font's object tree when it is built, so its
                                // embed and needssubset flags are known at once.
                                fontlist.put(fn.toString(), new FontInfo(retPDF, fn, fd));
                            }
                        }
                    }
                }
        }

        if (fontlist.size() == 0) {
            PDFUtilLogger.warn("---> !!! Warning !!! This PDF does not have a font resource. Skipped", null);
            return RET_SKIP;
        }

        Object[] pds = pgs.toArray();
        PDFObject[] lps = new PDFObject[pds.length];
        for (int i=0; i<pds.length; i++) {
            lps[i] = (PDFObject)pds[i];
        }

        // 2) Check whether any font needs a subset to be embedded
        Object[] fis = fontlist.values().toArray();
        boolean hasNonEmbed = false;
        PDFUtilLogger.debug("---> Found " + fis.length + " using font(s).");
        for (int k=0; k<fis.length; k++) {
            PDFUtilLogger.debug("---> FontAlias =(" + ((FontInfo)fis[k]).fontalias.toString() + ")");
            PDFUtilLogger.debug("---> FontName  = " + ((FontInfo)fis[k]).fontname);
            PDFUtilLogger.debug("---> Encoding  = " + ((FontInfo)fis[k]).encoder);
            PDFUtilLogger.debug("---> Embedded  = " + ((FontInfo)fis[k]).embed);
            // needssubset is true only for Identity-encoded fonts without FontFile2 or FontFile3,
            // so a PDF whose fonts are all embedded or use other encodings is skipped.
            if (((FontInfo)fis[k]).needssubset) {
                hasNonEmbed = true;
            }
        }
        if (!hasNonEmbed) {
            PDFUtilLogger.warn("---> !!! Warning !!! This PDF no needs convert. Skipped.", null);
            return RET_SKIP;
        }

        // 3) Register used glyphs of each font
        // Trace and check Tj command
        //    * /Fnn 10 Tf
        //    * Tj, TJ, ', "
        for (int i=0; i<lps.length; i++) {
            // /Contents may be one stream or an array of them; a single value is wrapped in an
            // array so both cases go through the same loop.
            PDFData pc = lps[i].getParameter("/Contents");
            PDFDataArray ca = null;
            if (pc.isArray()) {
                ca = (PDFDataArray)pc;
            } else {
                ca = new PDFDataArray();
                ca.add(pc);
            }

            PDFUtilLogger.debug("---> Page " + (i+1) + " has " + ca.size() + " content(s).");
            for (int j=0; j<ca.size(); j++) {

                // get stream
                PDFDataStream ss = retPDF.getObject((PDFDataIndirect)ca.get(j)).getStream();
                // The filter list is read before decoding so the stream can be re-encoded with its
                // first filter after the scan.
                Vector filters = ss.getFilter();

                // tokenize to rebuild
                PDFStreamTokenizer tokenizer = new PDFStreamTokenizer(ss.doUnfilter());
                // Tracks the font chosen by the latest Tf in this stream; it starts as null for
                // each content stream.
                FontInfo current = null;
                PDFUtilLogger.debug("---> Contents " + (j+1) + " has " + tokenizer.countTokens() + " token(s).");

                int countFont = 0;
                int countText = 0;
                for (int k=0; k<tokenizer.countTokens(); k++) {
                    byte[] token = tokenizer.get(k);
                    //--------------------------
                    // ** Font command Tf, tj
                    if (DocumentParserImplements.bCompare(token, KWD_TF)) {
                        // For "/F1 12 Tf" the token two places before Tf is the font name, looked
                        // up with the same alias key used to fill fontlist.
                        current = (FontInfo)fontlist.get(new PDFDataName(tokenizer.get(k-2)).toString());
                        countFont++;
                    }
                    if (DocumentParserImplements.bCompare(token, KWD_TJS) || DocumentParserImplements.bCompare(token, KWD_TJB) ||
                        DocumentParserImplements.bCompare(token, KWD_SQ) || DocumentParserImplements.bCompare(token, KWD_DQ)) {
                        // Glyphs are registered only for fonts that need a subset; the operand
                        // just before the operator is read as a string and split into two-byte
                        // codes.
                        if (current.needssubset) {
                            FontParser font = current.getFont();
                            char[] chars = this.toCharArray(new PDFDataString(tokenizer.get(k-1)).get());
                            for (int l=0; l<chars.length; l++) {
                                try {
                                    // Any failure to register a glyph is reported as a missing
                                    // font file for this font and ends the conversion of this PDF.
                                    font.registGlyph2(chars[l]);
                                } catch (Exception e) {
                                    throw new RuntimeException("!!! Error !!! Font file " + current.fontname + " not found.");
                                }
                            }
                        }
                        countText++;
                    }

                }
                PDFUtilLogger.debug("---> Found " + countFont + " font command(s).");
                PDFUtilLogger.debug("---> Found " + countText + " text command(s).");

                // rebuild stream
                if (filters != null && filters.size() > 0) {
                    // Re-encodes the stream with the first filter it had; the token scan does not
                    // change the content bytes.
                    ss.addFilter(PDFFilter.getFilter(((PDFDataName)filters.get(0)).toString()).getFilterName());
                    ss.doFilter();
                }
            }
        }

        // Rebuild Embedded FontFile2
        for (int k=0; k<fis.length; k++) {
            FontInfo fi = (FontInfo)fis[k];

            // rebuild opentype
            if (fi.font != null) {
                // font is set only by getFont, which runs only for needssubset fonts that a text
                // operator used, so embedded or unused fonts are left alone.
                PDFUtilLogger.debug("---> Subsetting... " + fi.fontname + " - " + fi.font.getFontUri());
                // The subset holds only the glyphs registered while scanning the pages.
                byte[] sub_font = fi.font.rebuildSubsetOpenType();
                // The font program takes the next free object number; it is registered with
                // setObject only after the descriptor link and the renaming.
                PDFObject root2fontpgm = new PDFObject(retPDF, retPDF.getNextObjectNumber(), 0);
                root2fontpgm.add(new PDFDataDictionary());
                root2fontpgm.setParameter("/Length", new PDFDataDecimal(sub_font.length));
                // Length1 records the uncompressed size of the TrueType program, which the PDF
                // format requires for FontFile2.
                root2fontpgm.setParameter("/Length1", new PDFDataDecimal(sub_font.length));

                ByteArrayOutputStream lbStream = new ByteArrayOutputStream();
                // The raw subset bytes are wrapped in stream and endstream markers before being
                // handed to PDFDataStream, and are then Flate-compressed.
                lbStream.write("stream\r\n".getBytes());
                lbStream.write(sub_font);
                lbStream.write("\rendstream\r".getBytes());
                PDFDataStream fontstream = new PDFDataStream(lbStream.toByteArray());
                fontstream.setStreamDictionary(root2fontpgm);
                fontstream.addFilter("/FlateDecode");
                fontstream.doFilter();

                root2fontpgm.add(fontstream);

                // link the new font object from the FontDescriptor
                fi.fontdescriptor.setParameter("/FontFile2", new PDFDataIndirect(root2fontpgm.getObjectNumber(), root2fontpgm.getGenerateNumber()));

                // Gives the embedded font a subset-style name on the FontDescriptor and on every
                // /Font object in its tree.
                fi.replaceFontName(makeSubsetFontName(fi.font.getPostscriptName()));

                // register the new embedded font object
                retPDF.setObject(root2fontpgm);

            }
        }

        // RET_OK makes exec save the file even when no font reached the subsetting branch, for
        // example when a needssubset font is never used by a text operator.
        return RET_OK;
    }

    //----------------------------
    // Make subset font name with a random six-letter prefix
    private PDFDataName makeSubsetFontName(String sname)
    {
        // A missing PostScript name is replaced, so the result always has a name after the prefix.
        if (sname == null || sname.length() == 0) {
            sname = "NoName";
        }
        // Six uppercase letters from nextInt(26) plus 'A', joined by '+', e.g. /QWERTY+Gothic,
        // follow the PDF subset-tag form.
        char[] prefix = new char[6];
        Random rand = new Random(System.currentTimeMillis());
        for (int i=0; i<prefix.length; i++) {
            prefix[i] = (char)(rand.nextInt(26) + 'A');
        }

        return new PDFDataName("/" + new String(prefix) + "+" + sname);
    }

    // Convert from byte[] to char[]
    private char[] toCharArray(byte[] bs)
    {
        // Two bytes make one big-endian code, e.g. bytes 0x30 0x42 give 0x3042; the input is
        // expected to hold an even number of bytes.
        char[] chars = new char[bs.length / 2];

        for (int i=0, j=0; i<bs.length; i+=2, j++) {
            // The high byte is shifted without masking, but the char cast keeps only the low 16
            // bits, so the sign-extended bits drop out.
            chars[j] = (char)((bs[i]<<8) | (bs[i+1]&0xFF));
        }

        return chars;
    }

    /**
     * Holds what convert needs about one font resource: its alias, the objects in its tree,
     * whether it has a font program, whether one must be embedded, and, once requested, the
     * FontParser that records used glyphs. It is an inner class so getFont can read the outer
     * fontmap.
     */
    public class FontInfo
    {
        // dictionary data
        protected PDFDataName fontalias;
        protected PDFDataIndirect rootobjnum;
        protected String basename;
        protected String fontname;
        protected String encoder;
        /**
         * True when any object in the font's tree has /FontFile2 or /FontFile3.
         */
        protected boolean embed;
        /**
         * Set only when the encoding starts with /Identity and no font program is embedded.
         */
        protected boolean needssubset;

        // document data
        protected PDFObject[] objs;
        /**
         * Null until getFont is first called; convert treats a non-null value as the sign that
         * this font should be subsetted.
         */
        protected FontParser font;
        /**
         * The first FontFile2 or FontFile3 reference found in the tree.
         */
        protected PDFDataIndirect fontpgm;
        /**
         * The last object in the tree whose /Type is /FontDescriptor; it receives the new
         * /FontFile2 link.
         */
        protected PDFObject fontdescriptor;

        public FontInfo(PDF pdf, PDFDataName fontalias, PDFDataIndirect rootobjnum)
        {
            this.fontalias = fontalias;
            this.rootobjnum = rootobjnum;

            // get font object tree
            Vector treeobj = pdf.getObjectTree(this.rootobjnum);

            // create tree
            objs = new PDFObject[treeobj.size()];

            // objs[0] is taken as the root font dictionary named in the resources; BaseFont and
            // Encoding are read from it below.
            for (int i=0; i<treeobj.size(); i++) {
                objs[i] = (PDFObject)treeobj.get(i);

                // fontfile
                if (fontpgm == null) {
                    // Only the first reference found is kept, and on each object FontFile2 is
                    // checked before FontFile3.
                    fontpgm = (PDFDataIndirect)objs[i].getParameter("/FontFile2");
                    if (fontpgm == null) {
                        fontpgm = (PDFDataIndirect)objs[i].getParameter("/FontFile3");
                    }
                }
                PDFData type = objs[i].getParameter("/Type");
                if (type != null && ((PDFDataName)type).toString().equals("/FontDescriptor")) {
                    fontdescriptor = objs[i];
                }
            }

            // embed
            if (fontpgm == null) {
                embed = false;
            } else {
                embed = true;
            }

            // Strips a subset prefix or the leading slash: /ABCDEF+Gothic and /Gothic both give
            // Gothic, the name later looked up in the font map.
            basename = objs[0].getParameter("/BaseFont").toString();
            if (basename.indexOf('+') != -1) {
                fontname = basename.substring(basename.indexOf('+')+1);
            } else {
                fontname = basename.substring(1);
            }
            PDFData encorder = objs[0].getParameter("/Encoding");
            if (encorder != null) {
                encoder = encorder.toString();
            } else {
                // A font without /Encoding gets this label, which never starts with /Identity, so
                // such a font is never subsetted.
                encoder = "Type1(Ansi)";
            }
            if (encoder.startsWith("/Identity") && !embed) {
                needssubset = true;
            } else {
                needssubset = false;
            }
        }

        public FontParser getFont()
        {
            if (font == null) {
                // Created once from the outer fontmap and cached, so glyphs registered across all
                // pages and streams gather in one parser.
                font = fontmap.createFont(fontname);
            }
            return font;
        }

        // change font name
        public void replaceFontName(PDFDataName fontname)
        {
            // update
            for (int i=0; i<objs.length; i++) {
                // Objects without a /Type entry are skipped.
                PDFData type = objs[i].getParameter("/Type");
                if (type == null) {
                    continue;
                }
                String s = ((PDFDataName)type).toString();

                if (s.equals("/FontDescriptor")) {
                    // Every object typed /Font in the tree, not only the root, gets the new
                    // /BaseFont, matching the descriptor's /FontName.
                    objs[i].setParameter("/FontName", fontname);
                }
                if (s.equals("/Font")) {
                    objs[i].setParameter("/BaseFont", fontname);
                }
            }
        }
    }

    //---------------------------
    // Tokenize Instance
    public class PDFStreamTokenizer
    {
        /**
         * Tokens are kept in stream order, so callers can look back from an operator to its
         * operands by index.
         */
        private Vector<byte[]> tokens;
        private byte[] data;
        /**
         * Read position shared by read and stackToken; stackToken may advance it while copying
         * inline data.
         */
        private int pos;

        public PDFStreamTokenizer(byte[] data)
        {
            this.data = data;
            // All tokenizing happens in the constructor; countTokens and get only read the
            // finished list.
            read();
        }

        public int countTokens()
        {
            return tokens.size();
        }

        public byte[] get(int index)
        {
            return tokens.get(index);
        }

        // Add token to table
        private void stackToken(byte[] token)
        {
            tokens.addElement(token);
            if (DocumentParserImplements.bCompare(KWD_INLINE_START, token)) {
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                for (int i=pos; i<data.length; i++) {
                    // check ended?
                    boolean ended = true;
                    for (int j=0; j<KWD_INLINE_END.length; j++) {
                        if (data[pos+j] != KWD_INLINE_END[j]) {
                            ended = false;
                        }
                    }

                    if (!ended) {
                        break;
                    }
                    baos.write(data[pos++]);
                }

                tokens.addElement(baos.toByteArray());
            }
        }

        // read by tokenize
        private void read()
        {
            tokens = new Vector<byte[]>();

            try {
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                // Each byte goes to the first delimiter class it matches; whitespace ends the
                // pending token, and command or bracket bytes end it too.
                for (pos=0; pos<data.length; pos++) {
                    // whitespace
                    if (DocumentParserImplements.bMatch(data[pos], DLM_SPACE)) {
                        baos.flush();
                        if (baos.size() != 0) {
                            stackToken(baos.toByteArray());
                        }
                        baos.reset();
                    }
                    // command
                    else if (DocumentParserImplements.bMatch(data[pos], DLM_COMMAND) || DocumentParserImplements.bMatch(data[pos], DLM_BRACKET)) {
                        baos.flush();
                        if (baos.size() != 0) {
                            stackToken(baos.toByteArray());
                        }
                        // Command and bracket bytes are stacked as their own token after the
                        // pending one.
                        stackToken(new byte[] { data[pos] });
                        baos.reset();
                    }
                    // name - '/'
                    else if (DocumentParserImplements.bMatch(data[pos], DLM_PREINCLUDE)) {
                        // This byte is only appended, so it begins the next token rather than
                        // ending the current one.
                        baos.write(data[pos]);
                    }
                    else if (DocumentParserImplements.bMatch(data[pos], DLM_POSTINCLUDE)) {
                        // This byte ends the current token and stays in it as its last byte.
                        baos.write(data[pos]);
                        baos.flush();
                        if (baos.size() != 0) {
                            stackToken(baos.toByteArray());
                        }
                        baos.reset();
                    }
                    // string hex - '<>'
                    else if (DocumentParserImplements.bMatch(data[pos], DLM_HEX_START)) {
                        baos.write(data[pos++]);
                        // The whole hex string, both delimiters included, becomes one token.
                        while (!DocumentParserImplements.bMatch(data[pos], DLM_HEX_END)) {
                            baos.write(data[pos++]);
                        }
                        baos.write(data[pos]);
                        baos.flush();
                        if (baos.size() != 0) {
                            stackToken(baos.toByteArray());
                        }
                        baos.reset();
                    }
                    // string - '()'
                    else if (DocumentParserImplements.bMatch(data[pos], DLM_STR_START)) {
                        baos.write(data[pos++]);
                        while (!DocumentParserImplements.bMatch(data[pos], DLM_STR_END)) {
                            // escape
                            if (DocumentParserImplements.bMatch(data[pos], DLM_ESCAPE)) {
                                // The escape byte and the byte after it are copied together, so an
                                // escaped closing parenthesis does not end the string.
                                baos.write(data[pos++]);
                                baos.write(data[pos++]);
                                continue;
                            }
                            baos.write(data[pos++]);
                        }// while for string
                        baos.write(data[pos]);
                        baos.flush();
                        if (baos.size() != 0) {
                            stackToken(baos.toByteArray());
                        }
                        baos.reset();
                    }
                    // other
                    else {
                        baos.write(data[pos]);
                    }
                }
            } catch (Exception e) {
                // Any exception, such as reading past the end of data inside an unterminated
                // string, stops tokenizing with a warning and keeps the tokens already stacked.
                PDFUtilLogger.warn(e.getMessage(), GidToEmbedFontConverter.class);
            }
        }

    }
}
