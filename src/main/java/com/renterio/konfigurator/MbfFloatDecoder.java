package com.renterio.konfigurator;

import java.math.BigDecimal;

/**
 * Decodes 6-byte Microsoft Binary Format floats; the value is decoded once, in the constructor.
 */
public class MbfFloatDecoder {
	char data[];
	double value;
	
	public MbfFloatDecoder(char data[]) {
		this.data = data;
		value = decodeChars(data);
	}
	
	static double decodeMbfFloat(final byte[] mbf) {
	       int across = 0;
	 
	       Double fraction = 0.0; 
	       Double multiplier = 1.0; // mutiplies each bit by  1/2, 1/4, 1/8 etc
	 
	       Double temp;
	 
	 
	 // The exponent byte is stored in excess-128 form; subtracting one more accounts for where the
	 // mantissa's binary point sits.
	 Double exponent = (double) (mbf[0] & 0xFF) - 128 - 1; // in excess 128 format (subtract 128)
	 //  convert the Most Significant byte
	 for (across = 5; across >= 1; across--) {
	            int k;
	 
	            if (across == 5) {
	                k = 6;  /* skip the sign bit in most sig byte */
	            } else {
	                k = 7;
	            }
	 
	            for (; k >= 0; k--) {
	                 temp = multiplier / 2.0;
	                 multiplier = temp;
	 
	                 if (((mbf[across] >> k) & 1) == 1) {
	                     fraction = fraction + multiplier;
	                 }
	            }
	       }
	 
	 
	       if ((fraction == 1.0) && (mbf[0] == 0)) {//in case mfs is set to 0
	            return 0;
	       }
	 
	 
	       // The implicit leading 1 is added before the sign is applied to the fraction.
	       fraction += 1;// add 1 to the mantissa
	       if ((mbf[5] & 0x80) != 0) fraction = -1 * fraction;//if sign negative
	 
	       return (fraction * Math.pow(2, exponent)); //add exponent part
	    }
	
	
	 public static double decodeChars(char mbf[])
	    {
	        long Exps = 0;
	        double Accuracy = 0;
	        
	       
	        long[] tab_mbf = new long[6];
	        long _mf1 = 0;
	        long _mf2 = 0;
	        
	        
			for (int i = 0; i < tab_mbf .length; i++) {
				// Each char is taken as an unsigned byte value. The array must hold at least 6
				// elements.
				tab_mbf[i] = (int) mbf[i];
			}
	        
	        long t_fr = 0;


	        long a = 0;
	        long b = 0;

	        long g = 0;
	        long h = 0;
	        

		    Exps = ((tab_mbf[0] & 0x80L) >> 7);//1st bit sign 0 is +, 1 is -
		    _mf1 = tab_mbf[0]%128;//next 7 mantissa
		    
		    
		    _mf1 = _mf1 << 32;
		    
		    // Bytes 1 to 4 form the low 32 mantissa bits; the low 7 bits of byte 0 form the high
		    // bits, giving a 39-bit mantissa.
		    _mf2 =  ((tab_mbf[1]<<24) + (tab_mbf[2]<<16) + (tab_mbf[3]<<8) + tab_mbf[4]);
	        
		    t_fr = _mf1 + _mf2;


		    // An exponent byte of zero means the value is 0, whatever the mantissa holds.
		    if (tab_mbf[5] == 0)//for zero
	        {
	            return 0; 
	        }

		    
		    //converting Microsoft floating point format to iEEE representation
		    //sign + 11-bit exponent + 52-bit mantissa
	        a = Exps<<63;
	        // Adding 894 changes the MBF exponent bias into the IEEE bias of 1023: 1023 - 129 =
	        // 894.
	        b = (tab_mbf[5]+894)<<52;
	        // Shifting by 13 left-aligns the 39 mantissa bits in the 52-bit IEEE field.
	        g = t_fr <<13;
	        h = a + b + g;
	        
	        

	        Accuracy = Double.longBitsToDouble(h);
		    
	        //accuracy of 0.00000000001
	        BigDecimal bd = new BigDecimal(Accuracy);
	        // Truncates toward zero at 11 decimal places; for example 1.234567890129 becomes
	        // 1.23456789012.
	        bd = bd.setScale(11, BigDecimal.ROUND_DOWN);
	        
	        return bd.doubleValue();
	    }
	
	
	 static double decodeBytes(final byte[] mbf)
	    {
	        long Exps = 0;
	        double Accuracy = 0;
	        

	        long[] tab_mbf = new long[6];
	        long _mf1 = 0;
	        long _mf2 = 0;
	        
	        
			for (int i = 0; i < tab_mbf .length; i++) {
				// Each byte is masked to its unsigned value, as in decodeChars.
				tab_mbf[i] = mbf[i] & 0xFF;
			}
	        
	        long t_fr = 0;


	        long a = 0;
	        long b = 0;

	        long g = 0;
	        long h = 0;
	        

		    Exps = ((tab_mbf[0] & 0x80L) >> 7);//1st bit sign 0 is +, 1 is -
		    _mf1 = tab_mbf[0]%128;//next 7 mantissa
		    
		    _mf1 = _mf1 << 32;
		    
		    _mf2 =  ((tab_mbf[1]<<24) + (tab_mbf[2]<<16) + (tab_mbf[3]<<8) + tab_mbf[4]);
	        
		    t_fr = _mf1 + _mf2;


		    if (tab_mbf[5] == 0)//for zero
	        {
	            return 0; 
	        }

		    
		    //converting Microsoft floating point format to iEEE representation
		    //sign + 11-bit exponent + 52-bit mantissa
	        a = Exps<<63;
	        b = (tab_mbf[5]+894)<<52;
	        g = t_fr <<13;
	        h = a + b + g;
	        
	        

	        Accuracy = Double.longBitsToDouble(h);
	        
	        return Accuracy;
	    }

	public double getValue() {
		return value;
	}

	public char[] getData() {
		return data;
	}
}
