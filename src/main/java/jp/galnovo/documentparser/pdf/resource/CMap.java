/*
 * Parses CMap text into two integer maps and uses them to turn character codes into CIDs and byte
 * strings into Unicode text. getCMap(String) loads a classpath resource under cmap/, parses it
 * with one of two scanners chosen by name prefix, and caches the result in a static synchronized
 * map shared by all callers; a usecmap line recurses through that same method to merge a base map.
 * The CID scanner reads cidrange/cidchar blocks into code-to-CID entries, also filling CID-to-code
 * when the name starts with "Uni", while the ToUnicode scanner reads bfrange/bfchar blocks into
 * source-to-destination entries with the reverse in the other map. getCid and getUnicodeString
 * only read these maps, and the static helpers do the byte, hex and decimal work for both
 * scanners.
 */
package jp.galnovo.documentparser.pdf.resource;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class CMap
{
	/**
	 * Code (big-endian int of the code bytes) to CID for cidrange/cidchar data; ToUnicode parsing
	 * stores destination value to source code here instead.
	 */
	private Map<Integer,Integer> _codeToCID = new HashMap<Integer,Integer>();
	/**
	 * CID to Unicode value; the CID scanner fills it only for names starting with "Uni", and the
	 * ToUnicode scanner fills it as source code to destination value.
	 */
	private Map<Integer,Integer> _cidToUnicode = new HashMap<Integer,Integer>();
	/**
	 * Keyed by the name without its leading slash and never cleared, so a second request for a
	 * cached name returns the same instance without reading the resource again.
	 */
	private static Map<String,CMap> _namedCMapData = Collections.synchronizedMap( new HashMap<String,CMap>() );
	
	/**
	 * Returns null when no resource of that name exists under cmap/ relative to this class; I/O
	 * failures are rethrown wrapped in Exception.
	 */
	public static CMap getCMap(String cmapName) throws Exception
	{
		// Names often arrive as PDF names such as "/90ms-RKSJ-H"; dropping the slash makes the
		// cache key and resource path the same for either form.
		if (cmapName.startsWith("/")) {
			cmapName = cmapName.substring(1);
		}
		CMap cmap = _namedCMapData.get(cmapName);
		if(cmap != null){
			return cmap;
		}
		URL cMapContent = CMap.class.getResource("cmap/"+cmapName);
		if(cMapContent == null){
			return null;
		}
		ByteArrayOutputStream bout = new ByteArrayOutputStream();
		try
		{
			InputStream inp = cMapContent.openStream();
			// The buffer size only depends on what available() reports: 8192 bytes when it is
			// below 8192, 65536 otherwise; the loop reads to EOF in both cases.
			int buffer = (inp.available() < 8192)?8192:65536;
			byte[] buf = new byte[buffer];
			BufferedInputStream bis = new BufferedInputStream(inp, buf.length);
			int len;
			while(0 <= (len = bis.read(buf, 0, buf.length))){
				bout.write(buf, 0, len);
			}
			inp.close();
		}
		catch (IOException e)
		{
			throw new Exception(e);
		}
		// Resources with this prefix are parsed as bfrange/bfchar data; the rest as
		// cidrange/cidchar data, where a "Uni" prefix also records CID to code so getUnicodeString
		// can use the map.
		if(cmapName.startsWith("Adobe-")){
			cmap = getToUnicodeCMap(bout.toByteArray());
		}else{
			cmap = getCMap(bout.toByteArray(), (cmapName.startsWith("Uni")?true:false));
		}
		// Stored only after a full parse; any usecmap base map has already been fetched and cached
		// by the recursive call.
		_namedCMapData.put(cmapName, cmap);
		return cmap;
	}

	/**
	 * Single-pass state machine: outside a block it looks for begincidrange, begincidchar and
	 * usecmap; inside a block it reads one mapping line per step until the matching end keyword
	 * followed by CR or LF.
	 */
	public static CMap getCMap(byte[] cmapData, boolean isIdentity) throws Exception {
		final CMap cmap = new CMap();
		boolean inRange = false;
		boolean inChar = false;
		// The scan stops 20 bytes before the end, which leaves room for the unchecked pos++
		// look-ahead of the keyword matches; data of 20 bytes or fewer yields an empty map.
		final int lastpos = cmapData.length - 20;
		for (int pos = 0; pos < lastpos; pos ++ ) {
			// '%' starts a comment; jumping to its line end lets the loop's pos++ resume on the
			// next line.
			if (cmapData[pos] == '%') {
				pos = lineEndOffset(cmapData, pos);
			} else if (inRange) {
				// A partial keyword match leaves pos advanced; the hex parse below then searches
				// from there up to the end of the line.
				if (cmapData[pos] == 'e') {
					pos++;
					if (cmapData[pos] == 'n') {
						pos++;
						if (cmapData[pos] == 'd') {
							pos++;
							if (cmapData[pos] == 'c') {
								pos++;
								if (cmapData[pos] == 'i') {
									pos++;
									if (cmapData[pos] == 'd') {
										pos++;
										if (cmapData[pos] == 'r') {
											pos++;
											if (cmapData[pos] == 'a') {
												pos++;
												if (cmapData[pos] == 'n') {
													pos++;
													if (cmapData[pos] == 'g') {
														pos++;
														if (cmapData[pos] == 'e') {
															pos++;
															if (cmapData[pos] == 0x0d || cmapData[pos] == 0x0a) {
																inRange = false;
																continue;
															}
														}
													}
												}
											}
										}
									}
								}
							}
						}
					}
				}
				int from = -1;
				int to = -1;
				int size[] = new int[1];
				// getBracketHexBytes sets size[0] to the index just past '>', so the second call
				// starts after the first token.
				byte[] fromByte = getBracketHexBytes(cmapData, pos, size);
				byte[] toByte = null;
				if (fromByte != null) {
					from = toInt(fromByte);
				}
				if (from >= 0) {
					if ((toByte = getBracketHexBytes(cmapData, size[0], size)) != null) {
						to = toInt(toByte);
					}
				}
				// Both bounds must have the same byte length and differ only in the last byte.
				// Example: <8140> <817e> 633 gives from 0x8140 and to 0x817E, so codes
				// 0x8140..0x817E map to CIDs 633..695.
				if (from >= 0 && to >= from && isCodeRange(fromByte, toByte)) {
					int csidx = size[0];
    				// Skips spaces and NUL bytes between '>' and the decimal CID, leaving csidx on
    				// its first digit.
    				for (pos = csidx; pos < lastpos; pos++) {
    					if (cmapData[pos] == 0 || cmapData[pos] == 0x20) {
    						csidx++;
    					} else {
    						break;
    					}
    				}
					int count = 0;
					for (pos = csidx; pos < lastpos; pos ++) {
						if (cmapData[pos] >= '0' && '9' >= cmapData[pos]) {
							count++;
						} else {
							break;
						}
					}
					if (count != 0) {
						int codeBase = (int)getUnsignedInt(cmapData, csidx, count);
						// The code >= from test ends the loop if code overflows past
						// Integer.MAX_VALUE.
						for (int code = from; code <= to && code >= from; code++, codeBase++) {
							Integer keyCID = new Integer(codeBase);
							Integer keyCode = new Integer(code);
							cmap._codeToCID.put(keyCode, keyCID);
							if(isIdentity){
								cmap._cidToUnicode.put(keyCID, keyCode);
							}
						}
						// Moves to the line end after the CID so the rest of this line is not read
						// as another entry.
						pos = lineEndOffset(cmapData, csidx + count);
					}
				}
			} else if (inChar) {
				if (cmapData[pos] == 'e') {
					pos++;
					if (cmapData[pos] == 'n') {
						pos++;
						if (cmapData[pos] == 'd') {
							pos++;
							if (cmapData[pos] == 'c') {
								pos++;
								if (cmapData[pos] == 'i') {
									pos++;
									if (cmapData[pos] == 'd') {
										pos++;
										if (cmapData[pos] == 'c') {
											pos++;
											if (cmapData[pos] == 'h') {
												pos++;
												if (cmapData[pos] == 'a') {
													pos++;
													if (cmapData[pos] == 'r') {
														pos++;
														if (cmapData[pos] == 0x0d || cmapData[pos] == 0x0a) {
															inChar = false;
															continue;
														}
													}
												}
											}
										}
									}
								}
							}
						}
					}
				}
    			byte[] fromByte;
				int size[] = new int[1];
				fromByte = getBracketHexBytes(cmapData, pos, size);
				// A line without a complete <...> before CR/LF is skipped whole.
				if (fromByte == null) {
					pos = lineEndOffset(cmapData, pos);
					continue;
				}
				int csidx = size[0];
				for (pos = csidx; pos < lastpos; pos++) {
					if (cmapData[pos] == 0 || cmapData[pos] == 0x20) {
						csidx++;
					} else {
						break;
					}
				}
				int count = 0;
				for (pos = csidx; pos < lastpos; pos ++) {
					if (cmapData[pos] >= '0' && '9' >= cmapData[pos]) {
						count++;
					} else {
						break;
					}
				}
				if (count != 0) {
					int codeBase = (int)getUnsignedInt(cmapData, csidx, count);
					Integer keyCID = new Integer(codeBase);
					Integer keyCode = new Integer(toInt(fromByte));
					cmap._codeToCID.put(keyCode, keyCID);
					if(isIdentity){
						cmap._cidToUnicode.put(keyCID, keyCode);
					}
					pos = lineEndOffset(cmapData, csidx + count);
				}
			} else {
    			// After "begincid" the next byte decides between range and char; in both cases the
    			// rest of the keyword line is skipped.
    			if (cmapData[pos] == 'b') {
    				pos++;
    				if (cmapData[pos] == 'e') {
    					pos++;
    					if (cmapData[pos] == 'g') {
    						pos++;
    						if (cmapData[pos] == 'i') {
    							pos++;
    							if (cmapData[pos] == 'n') {
    								pos++;
    								if (cmapData[pos] == 'c') {
    									pos++;
    									if (cmapData[pos] == 'i') {
    										pos++;
    										if (cmapData[pos] == 'd') {
    											pos++;
    											if (cmapData[pos] == 'r') {
    												pos++;
    												if (cmapData[pos] == 'a') {
    													pos++;
    													if (cmapData[pos] == 'n') {
    														pos++;
    														if (cmapData[pos] == 'g') {
    															pos++;
    															if (cmapData[pos] == 'e') {
    																pos++;
    																if (cmapData[pos] == 0x0d || cmapData[pos] == 0x0a) {
    																	inRange = true;
    																}
    															}
    														}
    													}
    												}
    											}
    											// Also reached after a successful range match, but
    											// pos then sits on the CR/LF, so only one of the two
    											// flags can be set.
    											if (cmapData[pos] == 'c') {
    												pos++;
    												if (cmapData[pos] == 'h') {
    													pos++;
    													if (cmapData[pos] == 'a') {
    														pos++;
    														if (cmapData[pos] == 'r') {
    															pos++;
    															if (cmapData[pos] == 0x0d || cmapData[pos] == 0x0a) {
    																inChar = true;
    															}
    														}
    													}
    												}
    											}
    											pos = lineEndOffset(cmapData, pos);
    											continue;
    										}
    									}
    								}
    							}
    						}
    					}
    				}
				}
				if (cmapData[pos] == 'u') {
					pos++;
					if (cmapData[pos] == 's') {
						pos++;
						if (cmapData[pos] == 'e') {
							pos++;
							if (cmapData[pos] == 'c') {
								pos++;
								if (cmapData[pos] == 'm') {
									pos++;
									if (cmapData[pos] == 'a') {
										pos++;
										if (cmapData[pos] == 'p') {
											pos++;
											// pos is on the CR/LF after "usecmap", so pos - 8 is
											// the byte just before the keyword and must be
											// whitespace; the base name is the token found by
											// walking back over whitespace from there.
											if ((cmapData[pos] == 0x0d || cmapData[pos] == 0x0a) && pos >= 10
													&& isWhiteSpaceCharacter(cmapData[pos - 8])) {
												// the name of the used CMap is the token before "usecmap"
												int backUseCIDIdx = pos;
												pos -= 8;
												int startIdx = -1;
												int endIdx = -1;
												// endIdx is one past the last byte of the preceding
												// token and startIdx its first byte, found at the
												// next whitespace going backward; reaching the start
												// of the data leaves startIdx at -1 and nothing is
												// merged.
												loop:   while ((--pos) >= 0) {
													if (!isWhiteSpaceCharacter(cmapData[pos])) {
														endIdx = pos + 1;
														while (true) {
															pos--;
															if (pos < 0) {
																break loop;
															}
															if (isWhiteSpaceCharacter(cmapData[pos])) {
																startIdx = (pos + 1);
																break loop;
															}
														}
													}
												}
												if (startIdx > 0) {
													try{
														String useCMapName = new String(cmapData, startIdx, (endIdx-startIdx), "US-ASCII");
														// Only a name token such as "/90ms-RKSJ-H" is
														// followed; it is loaded through the cache, which
														// parses its own usecmap lines in turn.
														if(useCMapName.startsWith("/") && (1 < useCMapName.length())){
															CMap useCMap = getCMap(useCMapName);
															if (useCMap != null) {
																// putAll overwrites entries parsed earlier in this
																// data with the base map's values, while entries
																// parsed later overwrite the base ones.
																cmap._codeToCID.putAll(useCMap._codeToCID);
																if(isIdentity){
																	cmap._cidToUnicode.putAll(useCMap._cidToUnicode);
																}
															}
														}
													}catch (UnsupportedEncodingException e) {
														throw new Exception(e);
													}
												}
												// Restores the forward position after the backward
												// walk.
												pos = backUseCIDIdx;
											}
										}
									}
								}
							}
						}
					}
				}
			}
		}
		return cmap;
	}
	
	/**
	 * Same state machine for bfrange/bfchar data, but end and begin keywords only need any
	 * whitespace after them, not CR/LF. Source codes become keys of _cidToUnicode with their
	 * destination values, and _codeToCID gets the reverse pair.
	 */
	public static CMap getToUnicodeCMap(byte[] cmapData) {
		final CMap cmap = new CMap();
		boolean inRange = false;
		boolean inChar = false;
		final int lastpos = cmapData.length - 20;
		for (int pos = 0; pos < lastpos; pos ++ ) {
			if (cmapData[pos] == '%') {
				pos = lineEndOffset(cmapData, pos);
			} else if (inRange) {
				if (cmapData[pos] == 'e') {
					pos++;
					if (cmapData[pos] == 'n') {
						pos++;
						if (cmapData[pos] == 'd') {
							pos++;
							if (cmapData[pos] == 'b') {
								pos++;
								if (cmapData[pos] == 'f') {
									pos++;
									if (cmapData[pos] == 'r') {
										pos++;
										if (cmapData[pos] == 'a') {
											pos++;
											if (cmapData[pos] == 'n') {
												pos++;
												if (cmapData[pos] == 'g') {
													pos++;
													if (cmapData[pos] == 'e') {
														pos++;
														if (isWhiteSpaceCharacter(cmapData[pos])) {
															inRange = false;
															continue;
														}
													}
												}
											}
										}
									}
								}
							}
						}
					}
				}
				int from = -1;
				int to = -1;
				int size[] = new int[1];
				byte[] fromByte = getBracketHexBytes(cmapData, pos, size);
				if (fromByte != null) {
					byte[] toByte;
					// Bounds are kept only when they form a valid code range; otherwise from stays
					// -1 and the line falls back to the byte-by-byte scan.
					if ((toByte = getBracketHexBytes(cmapData, size[0], size)) != null && isCodeRange(fromByte, toByte)) {
						from = toInt(fromByte);
						to = toInt(toByte);
					}
				}
				if (from >= 0 && to >= from) {
					int csidx = size[0];
    				// After the bounds the destination is either an array of hex strings, one per
    				// code, or a single hex string that is incremented for each code; a CR/LF
    				// before either ends the entry.
    				for (pos = csidx; pos < lastpos; pos++) {
						if (cmapData[pos] == '[') {
							int cidPos = pos + 1;
							byte[] cidByte;
							// Each destination is read where the previous one ended; a missing
							// one, such as an array continued on the next line, stops the range
							// early.
							for (int cid = from; cid <= to && cid >= from; cid++, cidPos = size[0]) {
								if ((cidByte = getBracketHexBytes(cmapData, cidPos, size)) == null) {
									break;
								}
								Integer key = new Integer(toInt(cidByte));
								Integer value = new Integer(cid);
								cmap._cidToUnicode.put(value, key);
								cmap._codeToCID.put(key, value);
							}
							break;
						} else if (cmapData[pos] == '<') {
							byte[] cidByte;
							if ((cidByte = getBracketHexBytes(cmapData, pos, size)) != null) {
								for (int cid = from; cid <= to && cid >= from; cid++) {
									Integer key = new Integer(toInt(cidByte));
									Integer value = new Integer(cid);
									cmap._cidToUnicode.put(value, key);
									cmap._codeToCID.put(key, value);
									if (cid < to) {
										// Big-endian increment with carry; an all-0xFF value grows
										// by a leading 0x01 byte. Example: <0010> <0012> <00FF>
										// maps 0x10 to 0xFF, 0x11 to 0x100 (low byte wraps to 0,
										// carry makes the high byte 0x01) and 0x12 to 0x101.
										for (int i = (cidByte.length - 1); i >= 0; i--) {
											int tmp = (cidByte[i] & 0xff) + 1;
											if (tmp <= 255) {
												cidByte[i] = (byte)tmp;
												break;
											} else {
												cidByte[i] = 0;
												if (i == 0) {
													byte[] newBuf = new byte[cidByte.length + 1];
													newBuf[0] = (byte)0x01;
													System.arraycopy(cidByte, 0, newBuf, 1, cidByte.length);
													cidByte = newBuf;
													break;
												}
											}
										}
									}	
								}
							}
							break;
						} else if (cmapData[pos] == 0x0d || cmapData[pos] == 0x0a) {
							break;
						}	
					}
					// Continues from the end of the last hex token read in this entry, so trailing
					// bytes of the line are skipped.
					pos = lineEndOffset(cmapData, ((size[0] > 0)?size[0]:pos));
				}
			} else if (inChar) {
				if (cmapData[pos] == 'e') {
					pos++;
					if (cmapData[pos] == 'n') {
						pos++;
						if (cmapData[pos] == 'd') {
							pos++;
							if (cmapData[pos] == 'b') {
								pos++;
								if (cmapData[pos] == 'f') {
									pos++;
									if (cmapData[pos] == 'c') {
										pos++;
										if (cmapData[pos] == 'h') {
											pos++;
											if (cmapData[pos] == 'a') {
												pos++;
												if (cmapData[pos] == 'r') {
													pos++;
													if (isWhiteSpaceCharacter(cmapData[pos])) {
														inChar = false;
														continue;
													}
												}
											}
										}
									}
								}
							}
						}
					}
				}
				int size[] = new int[1];
				// Source and destination must be on one line; the destination is stored as one
				// value, whatever its length.
				byte[] srcBytes = getBracketHexBytes(cmapData, pos, size);
				if (srcBytes != null) {
					byte[] dstBytes = getBracketHexBytes(cmapData, size[0], size);
					if (dstBytes != null) {
						Integer unicode = new Integer(toInt(dstBytes));
						Integer cid = new Integer(toInt(srcBytes));
						cmap._cidToUnicode.put(cid, unicode);
						cmap._codeToCID.put(unicode, cid);
					}
				}
				// When no token was parsed size[0] is still 0, so the line is skipped from pos.
				pos = lineEndOffset(cmapData, ((size[0] > 0)?size[0]:pos));
			} else {
    			if (cmapData[pos] == 'b') {
    				pos++;
    				if (cmapData[pos] == 'e') {
    					pos++;
    					if (cmapData[pos] == 'g') {
    						pos++;
    						if (cmapData[pos] == 'i') {
    							pos++;
    							if (cmapData[pos] == 'n') {
    								pos++;
    								if (cmapData[pos] == 'b') {
    									pos++;
    									if (cmapData[pos] == 'f') {
    										pos++;
    										if (cmapData[pos] == 'r') {
    											pos++;
    											if (cmapData[pos] == 'a') {
    												pos++;
    												if (cmapData[pos] == 'n') {
    													pos++;
    													if (cmapData[pos] == 'g') {
    														pos++;
    														if (cmapData[pos] == 'e') {
    															pos++;
    															// A match continues at once, so the 'c' test below
    															// only runs when "beginbfrange" did not match.
    															if (isWhiteSpaceCharacter(cmapData[pos])) {
    																inRange = true;
    																continue;
    															}
    														}
    													}
    												}
    											}
    										}
    										if (cmapData[pos] == 'c') {
    											pos++;
    											if (cmapData[pos] == 'h') {
    												pos++;
    												if (cmapData[pos] == 'a') {
    													pos++;
    													if (cmapData[pos] == 'r') {
    														pos++;
    														if (isWhiteSpaceCharacter(cmapData[pos])) {
    															inChar = true;
    														}
    													}
    												}
    											}
    										}
    									}
    								}
    							}
    						}
    					}
    				}
				}
			}
		}
		return cmap;
	}

	/**
	 * Decodes two bytes at a time: a pair found in cmap, or else in the named map, gives its
	 * value; failing both with no name given, the first byte alone is tried and only one byte is
	 * consumed; anything unmapped becomes a space (0x20) and consumes the whole pair.
	 */
	public static String getUnicodeString(byte[] cid, CMap cmap, String cmapName, Map<Integer,Integer> codeToUnicode) throws Exception {
		final ByteArrayOutputStream bout = new ByteArrayOutputStream();
		byte[] raw;
		int lastIndex = (cid.length - 1); 
		int idx = 0;
		for (; idx < lastIndex; ) {
			// The idx++ inside leaves idx on the second byte; each branch that accepts the pair
			// advances it once more.
			int icid = ((cid[idx++] & 0xff) << 8) + (cid[idx] & 0xff); 
			Integer unicode = null;
			if((unicode = cmap._cidToUnicode.get(icid)) != null){
				idx++;
			}else if(cmapName != null) {
				CMap unicodeMap = getCMap(cmapName);
				if ((unicodeMap != null) && ((unicode = unicodeMap._cidToUnicode.get(icid)) != null)) {
					// Each value found through the named map is recorded in the caller's map,
					// keyed by that value with the two-byte code as its entry.
					codeToUnicode.put(unicode, icid);
					idx++;
				}
			}
			// Example with no name: bytes 41 30 42, where 0x4130 is unmapped but 0x41 is mapped,
			// emit the value of 0x41 and continue with the pair 0x3042.
			if((unicode == null) && (cmapName != null || (unicode = cmap._cidToUnicode.get(cid[idx - 1] & 0xff)) == null)){
				unicode = 0x20;
				idx++;
			}
			raw = getUTF16Bytes(unicode);
			bout.write(raw, 0, raw.length);
		}
		// An odd trailing byte is looked up alone in cmap only, never in the named map.
		if (idx == lastIndex) {
			Integer unicode = cmap._cidToUnicode.get(cid[idx] & 0xff);
			if (unicode == null) {
				unicode = 0x20;
			}
			raw = getUTF16Bytes(unicode);
			bout.write(raw, 0, raw.length);
		}
		try {
			return new String(bout.toByteArray(), "UTF-16BE");
		} catch (UnsupportedEncodingException e) {
			throw new Exception(e);
		}	
	}
	
	/**
	 * Values 0..0xFFFF become two big-endian bytes; any other int, including a negative one from a
	 * 4-byte destination, is written as all four bytes. Example: destination <D83DDE00> gives a
	 * negative int that is written back as D8 3D DE 00, a UTF-16BE surrogate pair.
	 */
	public static byte[] getUTF16Bytes(int unicode){
		byte[] bytes;
		if((0 <= unicode) && (unicode < 0x10000)) {
			bytes = new byte[]{
				(byte)(0xff & (unicode >>>    8)),
				(byte)(0xff & unicode)
			};
		}else{
			bytes = new byte[]{
				(byte)(0xff & (unicode >>>   24)),
				(byte)(0xff & (unicode >>>   16)),
				(byte)(0xff & (unicode >>>    8)),
				(byte)(0xff & unicode)
			};
		}
		return bytes;
	}
	
	/**
	 * Returns -1 when the named map does not exist or does not contain the code.
	 */
	public static int getCid(char[] code, String cmapName) throws Exception {
		CMap cmap = getCMap(cmapName);
		if (cmap == null) {
			return -1;
		}
		return getCid(code, cmap);
	}
	
	public static int getCid(char[] code, CMap cmap) throws Exception {
		return getCid(charsToBytes(code), cmap);
	}
	
	public static int getCid(byte[] code, String cmapName) throws Exception {
		CMap cmap = getCMap(cmapName);
		if (cmap == null) {
			return -1;
		}
		return getCid(code, cmap);
	}
	
	/**
	 * The code bytes become one big-endian int through toInt, so a code longer than 4 bytes is
	 * looked up as 0.
	 */
	public static int getCid(byte[] code, CMap cmap) throws Exception {
		Integer arg = new Integer(toInt(code));
		Integer cid = cmap._codeToCID.get(arg);
		if (cid != null) {
			return cid.intValue();
		}
		return -1;
	}
	
	/**
	 * Only the first two chars are used, each as two big-endian bytes: "A" gives 00 41, and three
	 * chars give the four bytes of the first two.
	 */
	public static byte[] charsToBytes(char[] chars){
		byte[] bytes = new byte[(2 * (chars.length>2?2:chars.length))];
		for(int idx = 0,bidx = 0;idx<chars.length && bidx<bytes.length;idx++){
			bytes[bidx++] = (byte)((chars[idx]>>8)&0xff);
			bytes[bidx++] = (byte)(chars[idx]&0xff);
		}
		return bytes;
	}

	/**
	 * Scans from offset up to the first CR or LF; a later '<' restarts the token and the first '>'
	 * after a '<' ends it. Returns null without touching size[0] when the line holds no complete
	 * token.
	 */
	private static byte[] getBracketHexBytes(byte[] stmData, int offset, int size[]) {
		int startPos;
		int endPos = 0;
		int index = offset;
		for (startPos = 0; index < stmData.length; index ++ ) {
			if (stmData[index] == '<') {
				startPos = index + 1;
				continue;
			}
			if (startPos > 0 && stmData[index] == '>') {
				endPos = index;
				break;
			}
			if ((stmData[index] == 0x0d) || (stmData[index] == 0x0a)) {
				break;
			}
		}
		if (endPos == 0) {
			return null;
		}
		size[0] = endPos + 1;
		return decodeHexadecimalStr(stmData, startPos, endPos);
	}
	
	/**
	 * True when both bounds have the same non-zero length and differ at most in their last byte,
	 * e.g. <8140>/<817E> passes and <8140>/<8240> does not.
	 */
	private static boolean isCodeRange(byte[] low, byte[] high) {
		if (low == null || high == null || low.length != high.length || low.length == 0) {
			return false;
		}
		for (int i = 0; i < low.length - 1; i++) {
			if (low[i] != high[i]) {
				return false;
			}
		}
		return true;
	}
	
	/**
	 * Returns the index of the line's last break byte (the LF of a CRLF pair), or the last index
	 * of input when there is none, so a caller's pos++ lands on the first byte of the next line.
	 */
	private static int lineEndOffset(byte[] input, int offset) {
		int idx = offset;
		while (idx < input.length) {
			if (input[idx] == 0x0d) {
				if ((idx + 1) < input.length && input[idx + 1] == 0x0a) {
					return (idx + 1);
				}
				return idx;
			}
			if (input[idx] == 0x0a) {
				return idx;
			}
			idx++;
		}
		return (input.length - 1);
	}
	
	/**
	 * Big-endian value of 1 to 4 bytes; a 4-byte value with the high bit set comes out negative,
	 * and any other length gives 0.
	 */
	public static int toInt(byte[] b) {
		if (b.length == 1) {
			return b[0] & 0xff;
		}
		if (b.length == 2) {
			return ((b[0] & 0xff) << 8) | (b[1] & 0xff);
		}
		if (b.length == 3) {
			return ((b[0] & 0xff) << 16) | ((b[1] & 0xff) << 8) | (b[2] & 0xff);
		}
		if (b.length == 4) {
			return ((b[0] & 0xff) << 24) | ((b[1] & 0xff) << 16) | ((b[2] & 0xff) << 8) | (b[3] & 0xff);
		}
		return 0;
	}
	
	/**
	 * Reverse lookup by scanning every entry; when several codes share the CID, HashMap iteration
	 * order decides which is returned. An absent CID gives an empty array.
	 */
	public byte[] getByteCodeByCid(int cid)
	{
		if(_codeToCID.containsValue(cid)){
			Set<Integer> keys = _codeToCID.keySet();
			for(Iterator<Integer> iter = keys.iterator();iter.hasNext();){
				int code = iter.next();
				int codecid = _codeToCID.get(code);
				if(codecid == cid){
					return getUTF16Bytes(code);
				}
			}
		}
		return new byte[0];
	}

	/**
	 * NUL, tab, LF, form feed, CR and space, the whitespace bytes of PDF syntax.
	 */
	public static final byte[] WHITE_SPACE_CHARACTERS = {
		0x00,
		0x09,
		0x0a,
		0x0c,
		0x0d,
		0x20
    };
	
	
	public static boolean isWhiteSpaceCharacter(
			int input
  		)
  	{
  		for(int idx = 0;idx < WHITE_SPACE_CHARACTERS.length;idx++){
  			if(WHITE_SPACE_CHARACTERS[idx] == input){
  				return true;
  			}
  		}
  		return false;
  	}
	
	/**
	 * Reads decimal digits from right to left; the first non-digit going leftward ends the number,
	 * so only the digits to its right count. A '.' makes it return the integer part instead, e.g.
	 * "12.5" gives 12.
	 */
	public static long getUnsignedInt(byte[] obj, int offset, int length) throws Exception
	{
		// At most ten digits keep the result well within a long.
		if((length < 1) || (10 < length)){
			throw new Exception("ILLEGAL_DIGIT_COUNT : "+length);
		}
		long work		= 0l;
		long powerBase	= 1l;
		for(int idx = (offset + length - 1);(idx >= offset);idx--){
			int digit = (obj[idx] - '0');
			if((0 <= digit) && (9 >= digit)){
				if(0 != digit){
					work += (digit * powerBase);
				}
				powerBase *= 10;
			}else if(obj[idx] == '.'){
				int newlen;
				if((newlen = (idx - offset)) < 1){
					work = 0;
				}else{
					work = (getUnsignedInt(obj,offset,newlen));
				}
				break;
			}else{
				break;
			}
		}
		if(work < 0l){
			throw new Exception("INVALID_VALUE");
		}
		return work;
	}

	/**
	 * length is the exclusive end index, not a count; each pair of hex characters becomes one
	 * byte, e.g. "8140" gives 81 40.
	 */
	public static byte[] decodeHexadecimalStr(byte[] buf, int offset, int length){
		byte[] decoded = new byte[(length - offset + 1) / 2];
		int decIdx = 0;
		int work = -1;
		for (int bufIdx = offset; bufIdx < length; bufIdx++) {
			int tmp = hexToInt(buf[bufIdx]);
			if (work == -1) {
				work = (tmp << 4);
			} else {
				decoded[decIdx++] = (byte)(work + tmp);
				work = -1;
			}
		}
		return decoded;
	}

	/**
	 * Bytes outside 0-9, a-f and A-F read as 0.
	 */
	public static int hexToInt(byte hexByte)
	{
		if(('0' <= hexByte) && (hexByte <= '9')){
			return (hexByte - '0');
		}else if(('a' <= hexByte) && (hexByte <= 'f')){
			return (hexByte - 'a' + 10);
		}else if(('A' <= hexByte) && (hexByte <= 'F')){
			return (hexByte - 'A' + 10);
		}
		return 0;
	}
}
