/*
 * Splits a string into clusters, each one base code point followed by any secondary code points
 * attached to it, so callers can index, measure and rebuild text by cluster instead of by char.
 * Secondary code points are variation selectors and a set of Thai marks, and each joins the
 * cluster of the nearest preceding base. setString stores the text and clears the arrays. The
 * first accessor that calls parse then builds baseCodePoints, clusteringCodePoints and
 * cp2ndWithWidth as parallel arrays with one entry per cluster. Later calls reuse these arrays
 * until setString is called again.
 */
package jp.co.cybelio.pdfutilities.util;

import jp.galnovo.documentparser.util.UnicodeCharacter;

/**
 * 文字列クラスを文字列の構成文字毎単位にクラスタリングし、クラス化した文字列。
 *
 *
 */
public class ClusteredString {

    /** もとデータ。 */
    private String rawData;

    /**
     * ベース文字のコードポイント。
     */
    private int[] baseCodePoints;

    /** 追加文字のコードポイント。 */
    private int[][] clusteringCodePoints;

    /** クラスタリングがすんでいるかどうかのフラグ。 */
    private boolean parsed;

    /** 幅を持つタイ文字の追加文字のコードポイント（なければ-1）。 */
    private int[] cp2ndWithWidth;

    /**
     * True after parse only when the text produced no clusters; getBaseString then returns rawData
     * as is.
     */
    private boolean baseOnly;

    /**
     * Shared by every instance and used only by isHalfWidth, so half-width results follow the
     * MS932 table in UnicodeCharacter.
     */
    public static UnicodeCharacter unicodeCharacter =
        new UnicodeCharacter("MS932").getEncodingDependence();

    public ClusteredString(
        String DData) {
        this.setString(DData);
    }

    /**
     * 処理する文字列をセットする。
     *
     * @param DString
     *            文字列
     */
    public void setString(
            String DString) {
        // Clearing parsed makes the next accessor re-cluster the new text; without it the old
        // arrays would describe the previous string.
        this.rawData = DString;
        this.baseCodePoints = null;
        this.clusteringCodePoints = null;
        this.cp2ndWithWidth = null;
        this.parsed = false;
        this.baseOnly = false;

    }

    /**
     * クラスタリングする。ここで初期化も行う。
     */
    private void parse(
    		) {
        // Runs the clustering at most once per setString call; every public accessor calls this
        // before touching the arrays.
        if (! this.parsed) {

            // Each code point can open at most one cluster, so the code point count is a safe
            // upper bound for the arrays; they are trimmed after the loop.
            int sDDatasRaw =
                rawData.codePointCount(0, rawData.length());
            this.baseCodePoints = new int[sDDatasRaw];
            this.clusteringCodePoints = new int[sDDatasRaw][];
            this.cp2ndWithWidth = new int[sDDatasRaw];
            // positionD is the index of the current cluster, starting at -1 before any cluster
            // exists; positionU walks the string in char units.
            int positionD = -1;
            int positionU = 0;

            int sLength = rawData.length();
            this.baseOnly = false;
            while (positionU < sLength) {
                int dup = rawData.codePointAt(positionU);
                if (isSecondaryCodePoint(dup)) {
                    // Secondary 文字の場合
                    if (positionD < 0) {
                        // 先頭がSecondary文字の場合はベース文字として扱う。
                        positionD++;
                        this.baseCodePoints[positionD] = dup;
                        this.cp2ndWithWidth[positionD] = -1;
                    } else {
                        // Extras are kept null until the first one arrives, so callers of
                        // additionalCodePointsAt get null, not an empty array, for a bare base.
                        if (this.clusteringCodePoints[positionD] == null) {
                            this.clusteringCodePoints[positionD] =
                                new int[1];
                            this.clusteringCodePoints[positionD][0] = dup;
                        } else {
                            // Grows the extras array by one and copies the old entries, keeping
                            // secondaries in input order.
                            int[] ary = new int[
                                this.clusteringCodePoints[positionD].length + 1];
                            System.arraycopy(
                                this.clusteringCodePoints[positionD], 0, ary, 0,
                                ary.length -1);
                            ary[ary.length - 1] = dup;
                            this.clusteringCodePoints[positionD] = ary;
                        }
                        // Only the first 'ำ' in a cluster is recorded; for "aำb", cluster 0 gets
                        // cp2ndWithWidth 'ำ' and cluster 1 keeps -1.
                        if (isThaiSecondaryWithWidth(dup)
                            && this.cp2ndWithWidth[positionD] < 0) {
                            // 幅のある文字 判定
                            this.cp2ndWithWidth[positionD] = dup;
                        }
                    }
                } else {
                    // Base文字の場合
                    positionD++;
                    this.baseCodePoints[positionD] = dup;
                    this.cp2ndWithWidth[positionD] = -1;
                }
                // Advances by two chars for a supplementary code point such as U+E0100, so
                // surrogate pairs are never split.
                positionU += Character.charCount(dup);
            }
            // Turns the last used index into a count; for empty input it goes from -1 to 0 and all
            // arrays become empty.
            positionD++;
            //配列を実際の長さに切り詰める
            int[] nbaseCodPt = new int[positionD];
            System.arraycopy(baseCodePoints, 0, nbaseCodPt, 0, positionD);
            this.baseCodePoints = nbaseCodPt;
            int[][] ncodePt = new int[positionD][];
            System.arraycopy(
                clusteringCodePoints, 0, ncodePt, 0, positionD);
            this.clusteringCodePoints = ncodePt;
            int[] ncp2ndWidPt = new int[positionD];
            System.arraycopy(cp2ndWithWidth, 0, ncp2ndWidPt, 0, positionD);
            this.cp2ndWithWidth = ncp2ndWidPt;
            // clusteringCodePoints now has exactly one slot per cluster, so this is the point
            // where baseOnly can be settled.
            baseOnlySynchronize();

            this.parsed = true;
        }

    }

    /**
     * Counts clusters, not chars: "aำb" has length 2.
     */
    public int length(
    		) {
        this.parse();
        return this.baseCodePoints.length;
    }

    public String getStringClusterAt(
        int positionDate) {
        if (positionDate < 0) {
            throw new IllegalArgumentException("index error");
        }

        StringBuilder wBuffer = new StringBuilder();
        this.parse();
        // A negative index is rejected above; an index at or past length() fails on the array
        // access.
        wBuffer.appendCodePoint(this.baseCodePoints[positionDate]);
        if (this.clusteringCodePoints[positionDate] != null) {
            int lSize = this.clusteringCodePoints[positionDate].length;
            for (int cnt = 0;
                cnt < lSize; cnt++) {
                wBuffer.appendCodePoint(this.clusteringCodePoints[positionDate][cnt]);
            }
        }
        return wBuffer.toString();
    }

    /**
     * もし条件のタイ文字の場合はtrueを返す.
     * @param c コードポイント
     * @return boolean
     */
    public static boolean isThaiSecondaryWithWidth(int c) {
        // Marks the one secondary that makes its cluster count as full width in isHalfWidth and
        // replace the base in getBaseString.
        return (c == 'ำ');
    }

    /**
     * Matches the Unicode variation selector blocks U+FE00–U+FE0F and U+E0100–U+E01EF.
     */
    public static boolean isIVS(int c) {
        boolean sOK = false;
        if ((c >= 0xFE00 && c <= 0xFE0F) || (c >= 0xE0100 && c <= 0xE01EF)) {
            sOK = true;
        }
        return sOK;
    }

    public static boolean isThai(int c) {
        boolean sOK = false;
        if (c == 'ั' || (c >= 'ำ' && c <= 'ฺ') || (c >= '็' && c <= '๎')) {
            sOK = true;
        }
        return sOK;
    }

    public static boolean isSecondaryCodePoint(int c) {
        return isIVS(c) || isThai(c);
    }

    /**
     * clusteringCodePoints has one slot per cluster, so its length is zero only when the text had
     * no code points.
     */
    private void baseOnlySynchronize() {
        if (this.clusteringCodePoints.length == 0) {
            this.baseOnly = true;
        } else {
            this.baseOnly = false;
        }
    }

    /**
     * 位置をセットし、追加の文字を得る。
     *
     * @param positionString
     *            位置
     * @return int[] 追加の文字
     */
    public int[] additionalCodePointsAt(int positionString) {
        if (positionString < 0) {
            throw new IllegalArgumentException("index error");
        }
        this.parse();
        // Returns the internal array for that cluster, or null when it has no extras.
        return this.clusteringCodePoints[positionString];
    }

    /**
     * Hands out the internal array itself, so writes by a caller change this object's clusters.
     */
    int[] getBaseCodePoints() {
        this.parse();
        return this.baseCodePoints;
    }

    /**
     * 半角かどうかを返す。
     * @param positionString
     * @return
     */
    public boolean isHalfWidth(int positionString) {
        this.parse();
        boolean result = false;
        if (positionString >= 0
            && this.baseCodePoints.length > positionString) {
            result =
                ClusteredString.unicodeCharacter.isHalfWidth(
                    this.baseCodePoints[positionString]);
            // A cluster carrying 'ำ' is reported as not half width even if its base is half width,
            // e.g. cluster 0 of "aำb".
            if (result && this.cp2ndWithWidth[positionString] >= 0) {
                result = false;
            }
        } else {
            System.out.println(positionString);
            throw new IllegalArgumentException("index error");
        }
        return result;
    }

    /**
     * 完全な文字列を返す。 これは、通常は入れた文書を返す。<br>
     * setString 関数を実行すると値が変化する。<br>
     *
     * @see #getFullString(boolean)
     *
     * @return String 文字列
     */
    public String getFullString() {
        // With false, no clustering happens and the stored text is returned unchanged.
        return this.getFullString(false);
    }

    /**
     * 完全な文字列を返す。 これは、通常は入れた文書を返す。<br>
     * setString 関数を実行すると値が変化する。<br>
     * arrayPackがtrueの場合はクラスタリング結果から文字列を組み立て直す。<br>
     *
     * @param arrayPack
     *            配列をパックするか。
     * @return String 文字列
     */
    public String getFullString(
        boolean arrayPack) {
        if (arrayPack == true) {
            this.parse();
            StringBuilder sString = new StringBuilder();
            for (int counter = 0;
                counter < this.baseCodePoints.length; counter++) {
                sString.appendCodePoint(this.baseCodePoints[counter]);
                if (this.clusteringCodePoints[counter] != null) {
                    for (int counter2 = 0;
                        counter2 < this.clusteringCodePoints[counter].length;
                        counter2++) {
                        sString.appendCodePoint(
                            this.clusteringCodePoints[counter][counter2]);
                    }
                }
            }
            // Joining each base with its extras reproduces the code points in input order; the
            // rebuilt text replaces rawData while parsed stays true.
            this.rawData = sString.toString();

        }
        return this.rawData;
    }

    int[][] getClusteringCodePoints() {
        this.parse();
        return this.clusteringCodePoints;
    }
    /**
     * codePointAtを擬似的に定義する.
     * @param sdl
     * @return
     */
    public int codePointAt(int sdl) {
        // Cluster index, not char index: a negative value throws, and a value past the end returns
        // -1.
        if (sdl < 0) {
            throw new IllegalArgumentException("index error");
        }
        this.parse();
        int sRet = -1;
        if (sdl >= 0 && sdl < this.baseCodePoints.length) {
            sRet = this.baseCodePoints[sdl];
        }
        return sRet;
    }

    /**
     * codePointBefore(0) asks for index -1 and so throws.
     */
    public int codePointBefore(int sdl){
        return this.codePointAt(sdl - 1);
    }

    /**
     * おなじみのtoString関数---Cluserting情報が失われる。
     *
     * @return String 文字列
     */
    public String getBaseString(
        ) {
        this.parse();
        //     新たな追加文字列を作らないのなら下をそのまま返す。
        if (baseOnly) {
            return this.rawData;
        }

        StringBuilder sString = new StringBuilder();
        for (int counter = 0; counter < this.baseCodePoints.length;
            counter++) {
            // Emits one code point per cluster: the recorded 'ำ' if there is one, otherwise the
            // base, so "aำb" becomes "ำb" and other extras are dropped.
            if (this.cp2ndWithWidth != null && this.cp2ndWithWidth[counter] >= 0) {
                sString.appendCodePoint(this.cp2ndWithWidth[counter]);
            } else {
                sString.appendCodePoint(this.baseCodePoints[counter]);
            }
        }
        return sString.toString();
    }

    /**
     * おなじみのtoString関数だが、異なる点に注意すること。
     * 多くの場合 getBaseStringの方がいい。
     *
     * @return String 文字列
     */
    @Override
    public String toString(
        ) {
        // Returns the one-per-cluster form from getBaseString, not the input text; use
        // getFullString for that.
        return this.getBaseString();
    }

}
