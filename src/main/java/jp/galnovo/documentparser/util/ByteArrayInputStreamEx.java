/*
 * Extends ByteArrayInputStream with direct access to its read position, so that a parser can peek
 * at bytes, step back and scan. On top of that it reads lines ending in CR, LF or CRLF, reads PDF
 * object blocks through "endobj" and its line end, and searches for byte patterns. The searches
 * scan the whole backing array passed to the constructor, not only the window given by start and
 * length, and they do not move the position.
 */
package jp.galnovo.documentparser.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class ByteArrayInputStreamEx extends ByteArrayInputStream{

	private static final int EOF = -1;
	private static final int BUFFER_LENGTH = 1024*1024;

	/**
	 * Keeps the same array as the parent's buffer so the searches can index it from 0.
	 */
	private byte[] objbuffer;

	public ByteArrayInputStreamEx(byte[] buffer){
		super(buffer);
		objbuffer = buffer;
	}

	public ByteArrayInputStreamEx(byte[] buffer, int start, int length){
		super(buffer,start,length);
		objbuffer = buffer;
	}

	/**
	 * pos is the parent class's protected next-read index.
	 */
	public int getPos(){
		return pos;
	}

	public void setPos(int pos){
		this.pos = pos;
	}

	/**
	 * ストリームから次のバイトを読み込みます。ただしストリームのpointerの位置は進めません。
	 */
	public int readNext(){
		// The position is restored after reading, so a peek at the end returns -1 and leaves the
		// stream where it was.
		int ret=0;
		int readpos = getPos();
		try{
			ret = read();
		}
		catch(Exception ex1){
			ret = EOF;
		}
		setPos(readpos);
		return ret;
	}

	/**
	 * ストリームから直前に読んだバイトのひとつ前のバイトを読み込みます。ただしストリームのpointerの位置は変えません。
	 */
	public int readBefore(){
		int ret=0;
		int readpos = getPos();
		// Example: after reading byte 9, pos is 10, so this reads byte 8. If pos is below 2, the
		// index is negative, the read fails, and EOF is returned.
		setPos(readpos-2);
		try{
			ret = read();
		}
		catch(Exception ex1){
			ret = EOF;
		}
		setPos(readpos);
		return ret;
	}

	/**
	 * 現在のバイトバッファから１行読み込みます。
	 * 返り値データは改行コードを含みます。
	 */
	public byte[] readLine()throws IOException{
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		int ch = 0;
		int nextpos = 0;
		int i = 0;
		// i counts the bytes stored, so a line with no terminator is cut after 1 MiB and the rest
		// comes back from the next call.
		for(i=0;i<BUFFER_LENGTH;i++){
			ch = read();
			if(ch == EOF){
				if(i == 0){
					// Null means the stream was already at its end. A final line without a
					// terminator is still returned.
					return null;
				}
				else{
					return buf.toByteArray();
				}
			}
			if(ch == 13){
				// 改行コードの場合
				buf.write(ch);
				i++;
				nextpos = getPos();
				ch = read();
				if(ch != 10){
					// 0x0D
					setPos(nextpos);
				}
				else{
					// 0x0D0A
					buf.write(ch);
					i++;
				}
				return buf.toByteArray();
			}
			else{
				if(ch == 10){
					// 0x0Aのみ
					buf.write(ch);
					i++;
					return buf.toByteArray();
				}
				else{
					buf.write(ch);
				}
			}
		}
		return buf.toByteArray();
	}

	/**
	 * PDFのバイナリブロック'obj' ～ 'endobj'をreadするときにつかいます。
	 * 引数のバイト列を先頭に付け、'endobj'とそれに続く改行コードまでを返します。
	 * 'endobj'の後ろの文字が'0x0D'の場合、次が'0x0A'だった場合はそれも含めます。
	 * 改行コードが続かない'endobj'は読み飛ばします。
	 * 何も読めずにEOFになった場合はnullを返します。
	 */
	public byte[] readObj(byte[] firstline)throws IOException{
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		int i = 0;
		int ch = 0;
		int nextpos = 0;
		byte[] endobj = new byte[5];
		// Returns null only when EOF comes before any byte after firstline, and in that case
		// firstline is dropped as well.
		buf.write(firstline);
		while(true){
			ch = read();
			if(ch == EOF){
				if(i != 0){
					return buf.toByteArray();
				}
				else{
					return null;
				}
			}
			else{
				if(ch == 'e'){
					buf.write(ch);
					i++;
					nextpos = getPos();
					// The five bytes after 'e' are read ahead and compared with "ndobj".
					read(endobj,0,endobj.length);
					if(endobj[0] != 'n'
					|| endobj[1] != 'd'
					|| endobj[2] != 'o'
					|| endobj[3] != 'b'
					|| endobj[4] != 'j'){
						// When they do not match, only the 'e' is kept, and scanning restarts
						// right after it, so a sequence such as "eendobj" is still found.
						setPos(nextpos);
						continue;
					}
					else{
						// 'endobj'の後処理
						buf.write(endobj);
						i += endobj.length;
						nextpos = getPos();
						ch = read();
						if(ch == 13){
							// 0x0D
							buf.write(ch);
							i++;
							nextpos = getPos();
							ch = read();
							if(ch != 10){
								// 0x0Dのみ
								setPos(nextpos);
							}
							else{
								// 0x0D0A
								buf.write(ch);
								i++;
							}
							return buf.toByteArray();
						}
						if(ch == 10){
							// 0xA
							buf.write(ch);
							i++;
							return buf.toByteArray();
						}
						else{
							// "endobj" not followed by CR or LF stays in the output, and the scan
							// goes on from the byte after it.
							setPos(nextpos);
							continue;
						}
					}
				}
				else{
					buf.write(ch);
					i++;
				}
			}
		}
	}

	/**
	 * バイトシーケンスの検索
	 * @param param 探したい配列
	 * @return 見つかったパターンの直後の位置
	 *         パターンが見つからなかった場合"-1"を返す。
	 */
	public int bSearch(byte[] param){
		int ret = -1;
		boolean flg = false;
		try{
			// Example: for buffer "abcobj" and param "obj", the match is at index 3 and 6 is
			// returned. A comparison that runs past the end of the array throws, and is turned
			// into -1. An empty param never sets flg, so it also gives -1.
			for(int i=0;i<objbuffer.length;i++){
				for(int j=0;j<param.length;j++){
					if(objbuffer[i+j] != param[j]){
						flg = false;
						break;
					}
					flg = true;
				}
				if(flg){
					ret = i + param.length;
					break;
				}
			}
		}
		catch(Exception ex1){
			ret = -1;
		}
		return ret;
	}

	/**
	 * バイトシーケンスの検索（末尾から）
	 * @param param 探したい配列
	 * @return 見つかったパターンの直後の位置
	 *         パターンが見つからなかった場合"-1"を返す。
	 */
	public int bSearchReverse(byte[] param){
		int ret = -1;
		boolean flg = false;
		// The scan starts at the last index where param fits and moves backward, so the last
		// occurrence wins. If param is longer than the buffer, the loop does not run.
		for(int i=objbuffer.length-param.length;i>=0;i--){
			for(int j=0;j<param.length;j++){
				if(objbuffer[i+j] != param[j]){
					flg = false;
					break;
				}
				flg = true;
			}
			if(flg){
				ret = i + param.length;
				break;
			}
		}
		return ret;
	}

}
