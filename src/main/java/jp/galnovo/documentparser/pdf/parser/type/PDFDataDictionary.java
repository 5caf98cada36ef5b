/*
 * Keeps a PDF dictionary as one flat list of alternating entries, with names at even indices and
 * their values at the following odd index. Every lookup, update and delete is a linear scan over
 * the even slots, so each key costs one cast and one string comparison. Adding does not check for
 * existing keys, so duplicate keys can occur; lookups and updates then act only on the first
 * match.
 */
package jp.galnovo.documentparser.pdf.parser.type;

public class PDFDataDictionary extends PDFDataBaseArray {

	public PDFDataDictionary() {
        
            
    }

	public PDFData getParameter(PDFDataName aDPDName) {
		return getParameter(aDPDName.toString());
	}

	/**
	 * Returns null when no key matches; a non-name object in an even slot throws
	 * ClassCastException.
	 */
	public PDFData getParameter(String parameter_name) {
        PDFData result = null;
        
        for(int i=0; i<super.size(); i+=2) {
            if(((PDFDataName)fValueArray.get(i)).toString().equals(parameter_name)) {
                result = get(i+1);
                break;
            }            
        }
        return result;
    }

	/**
	 * Decrypted dictionary version: checks every element, not only keys,
	 * and returns the matching element itself.
	 */
	public PDFData getParameterDecrypt(String parameter_name) {
		PDFData result = null;

		// Steps by one, so a name stored as a value also matches; returns null if nothing matches.
		for (int i = 0; i < super.size(); i++) {
			if (fValueArray.get(i) instanceof PDFDataName
					&& ((PDFDataName) fValueArray.get(i)).toString().equals(parameter_name)) {
				result = get(i);
				break;
			}
		}
		return result;
	}

	public void setParameter(PDFDataName aDPDName, PDFData value) {
	        setParameter(aDPDName.toString(), value);
	}
        
	public void setParameter(String parameter_name, PDFData value) {
        
        boolean found_flag = false;
        
        // Example: with [/Type, a, /Size, b], setting "Size" replaces b at index 3; an unknown
        // name appends a new pair at the end.
        for(int i=0; i<super.size(); i+=2) {
            PDFDataName aKey = (PDFDataName) fValueArray.get(i);
            if(aKey.toString().equals(parameter_name)) {
                fValueArray.setElementAt(value, i+1);
                found_flag = true;
                break;
            }
        }
        if(!found_flag) addParameter(parameter_name, value);
    }
        
        public void addParameter(String parameter_name, PDFData value) {
            addParameter(new PDFDataName(parameter_name), value);
        }
	/**
	 * Appends with no duplicate check, so a repeated name creates a second pair that getParameter
	 * never reaches.
	 */
	public void addParameter(PDFDataName aDPDName, PDFData value) {
            fValueArray.addElement(aDPDName);
            fValueArray.addElement(value);
        }

	public void deleteParameter(String parameter_name) {
        for(int i=0; i<super.size(); i+=2) {
            PDFDataName aKey = (PDFDataName) fValueArray.get(i);
            if(aKey.toString().equals(parameter_name)) {
                // Removing at i twice drops the key, then its value, which has shifted into slot
                // i.
                fValueArray.removeElementAt(i);
                fValueArray.removeElementAt(i);
                // Rechecks the same index after the loop adds 2, which removes every duplicate.
                // Example: [A,1,A,2] becomes [A,2], then [].
                i -= 2;
            }
        }
    }

	public boolean isParameter(String parameter_name) {

        boolean result = false;
        
        // There is no break, so the whole list is always scanned even after a match.
        for(int i=0; i<super.size(); i+=2) {
            if(((PDFDataName)fValueArray.get(i)).toString().equals(parameter_name)) {
                result = true;
            }            
        }
        
        return result;
    }
        
        public void deleteParameter(PDFDataName aDPDName) {
            deleteParameter(aDPDName.toString());
        }
	public int size() {
            return super.size()/2;
        }

    /**
     * Consolidates the input Dictionary over this Dictionary.
     * Parameter values which exist in the input Dictionary
     * overwrite the same parameter value in this Dictionary;
     * other parameters are appended.
     *
     * @param DPDDict a Dictionary whose parameters will be merged with this one.
     */
    public void mergeDictionary(PDFDataDictionary DPDDict) {
        boolean boundPar;

        // size() counts pairs, so the raw element count is twice that
        for (int i=0; i<DPDDict.size()*2; i=i+2) {

            boundPar = false;

            // The bound is read on each pass, so pairs appended earlier in this merge can be
            // matched. A duplicate key in the input then overwrites the value appended for it.
            for (int j=0; j<fValueArray.size(); j=j+2) {
                if (((PDFDataName)DPDDict.get(i)).toString().equals(((PDFDataName)(fValueArray.get(j))).toString())) {

                    fValueArray.setElementAt(DPDDict.get(i+1), j+1);
                    boundPar = true;
                    break ;
                }
            }

            if (!boundPar) {
                fValueArray.addElement(DPDDict.get(i));
                fValueArray.addElement(DPDDict.get(i+1));
            }

        }
    }
       

}
