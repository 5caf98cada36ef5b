/*
 * Converts RGB colours and 8-bit RGB pixel buffers to CMYK, using an input RGB ICC profile and an
 * output CMYK profile chosen in the constructor. The constructor builds the colour spaces, a
 * four-band 8-bit CMYK colour model and a ColorConvertOp once, and getColorValues and getImageData
 * reuse them. The rendering intent chooses the path. For relative colorimetric, both methods go
 * from the input space through CIEXYZ to CMYK directly. Otherwise, single colours pass through the
 * CMYK space's RGB conversion, and images go through the ColorConvertOp.
 */
package jp.co.cybelio.pdfutilities.util;

import java.awt.Transparency;
import java.awt.color.ColorSpace;
import java.awt.color.ICC_ColorSpace;
import java.awt.color.ICC_Profile;
import java.awt.image.ColorConvertOp;
import java.awt.image.ColorModel;
import java.awt.image.ComponentColorModel;
import java.awt.image.DataBuffer;
import java.awt.image.DataBufferByte;
import java.awt.image.Raster;
import java.awt.image.SampleModel;
import java.awt.image.WritableRaster;
import java.io.UnsupportedEncodingException;

/**
 * Convert RGB color value to CMYK color by ICC profile.
 * 
 *
 */
public class ColorConverter{
    private ICC_Profile inputRGBProfile;
    private ICC_Profile outputCMYKProfile;

    private ColorSpace cmykCS;
    private ColorSpace rgbCS;
    /**
     * Built only when a custom input profile is given; null means the input is plain sRGB and
     * needs no intermediate step.
     */
    private ColorSpace sRGBCS;

    private ColorConvertOp rgbToCmyk=null;
    private ColorModel cmykModel=null;
    
    /**
     * Compared with ICC_Profile.icRelativeColorimetric to choose the conversion path; no other
     * value is checked.
     */
    private int renderingIntent;
    
    /**
     * Constructor using color profiles given as file path or byte array.
     */
    public ColorConverter(Object input,Object output,int intent) throws Exception{
        try{
            // A path string other than "sRGB" or a byte array loads a custom profile; "sRGB", null
            // or any other type uses the built-in sRGB profile.
            if(input != null && input instanceof String && !"sRGB".equals(input)){
                inputRGBProfile = ICC_Profile.getInstance((String)input);//load color profile from file
                sRGBCS = new ICC_ColorSpace(ICC_Profile.getInstance(ColorSpace.CS_sRGB));
            }else if(input != null && input instanceof byte[]){
                inputRGBProfile = ICC_Profile.getInstance((byte[])input);
                sRGBCS = new ICC_ColorSpace(ICC_Profile.getInstance(ColorSpace.CS_sRGB));
            }else{
                inputRGBProfile=ICC_Profile.getInstance(ColorSpace.CS_sRGB);
            }
            
            if(output != null && output instanceof String){
                outputCMYKProfile = ICC_Profile.getInstance((String)output);//load color profile from file
            }else if(output != null && output instanceof byte[]){
                outputCMYKProfile = ICC_Profile.getInstance((byte[])output);
            }else{
                // The output profile is required, so a null or non-String, non-byte[] output fails
                // here.
                throw new Exception("Invalid Parameter!");
            }
            this.renderingIntent = intent;
            rgbCS = new ICC_ColorSpace(inputRGBProfile);
            cmykCS= new ICC_ColorSpace(outputCMYKProfile);

            // Four 8-bit components, opaque, so each converted pixel takes four bytes in the
            // buffer returned by getImageData.
            cmykModel = new ComponentColorModel(cmykCS, new int[]{8,8,8,8}, false, false, Transparency.OPAQUE, DataBuffer.TYPE_BYTE);  
            rgbToCmyk = new ColorConvertOp(rgbCS,cmykCS,null);                   
        }catch(Exception ex){
            throw ex;
        }
    }
    /**
     * @param color
     * @return
     * @throws Exception
     */
    public float[] getColorValues(float[] color) throws Exception{
        // color holds components in the 0.0–1.0 range of the input space, e.g. {1f, 0f, 0f} for
        // full red.
        float[] tmp=null;
        if (this.renderingIntent == ICC_Profile.icRelativeColorimetric){
            float[] xyz = this.rgbCS.toCIEXYZ(color);    
            tmp=this.cmykCS.fromCIEXYZ(xyz);             
        }else if (this.sRGBCS == null){
            tmp=this.cmykCS.fromRGB(color);
        }else{
            // A custom input profile is first mapped to CIEXYZ and then to sRGB, because fromRGB
            // expects sRGB values.
            float[] xyz = this.rgbCS.toCIEXYZ(color);    
            float[] srgb = this.sRGBCS.fromCIEXYZ(xyz);    
            tmp=this.cmykCS.fromRGB(srgb);
        }       
        // A profile whose space has fewer than four components produces a shorter array and is
        // rejected as non-CMYK.
        if(tmp != null && tmp.length>=4){
            return tmp;
        }else{
            throw new Exception("Output ICC profile is not CMYK ICC Profile");
        }
    }
    /**
     * @param width
     * @param height
     * @param rgbImage
     * @return
     */
    public byte[] getImageData(int width,int height,byte[] rgbImage){
        byte[] tempRgbImageArray = null;
        // pad the input up to width * height * 3 bytes if it is shorter
        int length = width * height*3;
        // Short input is zero-padded to width*height*3 bytes, e.g. 2x2 needs 12; longer input is
        // used as given.
        if(rgbImage.length < length){
            tempRgbImageArray = new byte[length];
            System.arraycopy(rgbImage, 0, tempRgbImageArray, 0, rgbImage.length);
        }else{
            tempRgbImageArray = rgbImage;
        }
        DataBufferByte rgbData = new DataBufferByte(tempRgbImageArray, tempRgbImageArray.length);
        int[] off = new int[]{0,1,2};
        // Pixel stride 3 and band offsets 0,1,2 read the bytes as packed R,G,B per pixel, with
        // width*3 bytes per row.
        WritableRaster rgbRaster = Raster.createInterleavedRaster(
        		rgbData, width, height, width*3, 3, off, null);
        WritableRaster cmykRaster = this.cmykModel.createCompatibleWritableRaster(width, height);   
        if (this.renderingIntent == ICC_Profile.icRelativeColorimetric){       
            SampleModel src = rgbRaster.getSampleModel();
            SampleModel dst= cmykRaster.getSampleModel();

            float inputOffset = 0.0f;
            float outputOffset = 0.0f;
            float inputMax = 1.0f;
            float outputMax = 1.0f;
            float a[] = new float[off.length];
            float b[];

            // Calculate input and output offset and scale
            float inputScale = (inputMax - inputOffset)/
            ((1 << src.getSampleSize(0)) - 1);
            // The inverse scale, 255 for 8-bit output, turns CMYK components in 0.0–1.0 back into
            // byte samples.
            float outputScale = ((1 << dst.getSampleSize(0)) - 1)/
            (outputMax - outputOffset);

            int srcY = rgbRaster.getMinY();
            int dstY = cmykRaster.getMinY();
            for (int y = 0; y < height; y++, srcY++, dstY++) {
                int srcX = rgbRaster.getMinX();
                int dstX = cmykRaster.getMinX();
                for (int x = 0; x < width; x++, srcX++, dstX++) {
                    for(int i=0; i < off.length; i++) {
                        a[i] = rgbRaster.getSampleFloat(srcX, srcY, i);
                        a[i] = a[i]*inputScale + inputOffset;
                    }
                    float afterXYZ[] = this.rgbCS.toCIEXYZ(a); 
                    b =cmykCS.fromCIEXYZ(afterXYZ);           
                    for(int i=0; i < 4; i++) {
                        cmykRaster.setSample(dstX, dstY, i,
                                             (b[i] - outputOffset)*outputScale);
                    }
                }
            }
        }else{
            // Other intents let ColorConvertOp convert the whole raster in one call.
            rgbToCmyk.filter(rgbRaster, cmykRaster);
        }
        DataBufferByte cmykData = (DataBufferByte)cmykRaster.getDataBuffer();
        // Returns the CMYK raster's own byte array, four bytes per pixel in row order.
        return cmykData.getData();    
    }
    /**
     * @return
     */
    public ICC_Profile getInputProfile(){
        return this.inputRGBProfile;
    }
    /**
     * @return
     */
    public ICC_Profile getOutputProfile(){
        return this.outputCMYKProfile;
    }
    /**
     * @return
     */
    public String getOutputProfileDesc(){
    	String desc = null;
    	ICC_Profile profile = getOutputProfile();
		if(profile==null){
			return null;
		}
		// Raw bytes of the profile description tag, or null when the profile has none.
		byte[] desc_profile = profile.getData(ICC_Profile.icSigProfileDescriptionTag); 
		if(desc_profile == null){
			return null;
		}
		int offset = 12;
		// Reads a big-endian count from bytes 8 to 11 and subtracts one; that many bytes from
		// offset 12 form the text.
		int descLen =(((desc_profile[8] & 0xFF)<< 24)|((desc_profile[9] & 0xFF)<< 16)|((desc_profile[10] & 0xFF)<<  8)|(desc_profile[11] & 0xFF)) - 1; 
        try{
			desc = new String(desc_profile, offset, descLen, "US-ASCII");
		}catch(UnsupportedEncodingException e){	}
		
		return(desc);
		
    } 
}
