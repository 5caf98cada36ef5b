package jp.galnovo.documentparser.pdf.parser.crypter;

public class PDFCrypterRev3Info 
{
	/**
	 *  バージョン情報
	 */
	public static final String VERSION = "1.0";


	/**
	 *  main
	 *
	 *  @param argv option data
	 */
	public static void main(String argv[])
	{
		// Prints a banner with this class's own VERSION.
		System.out.println();
		System.out.println("Document Parser PDF Crypter Revision 3");
		System.out.println("Version: " + VERSION);
		System.out.println("Copyright (C) 2007-2011 Acme Corp. Foo Ltd. Bar Systems Co.");
	}
}
