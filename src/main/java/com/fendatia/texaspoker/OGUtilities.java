/*
 * Converts byte arrays between UTF-8 and GBK by decoding to a String and re-encoding it, and ends
 * the app by killing its own process.
 */
package com.fendatia.texaspoker;

public class OGUtilities  
{  
	  
    /**
     * A null input or an unsupported charset name ends in the catch, which prints the stack trace
     * and returns null.
     */
    public static byte[] convertUTF8ToGBK(byte[] s) {    
        byte[] bTemp = null;  
        try {    
            String sTemp = new String(s, "UTF-8");    
            bTemp = sTemp.getBytes("GBK");   
        } catch (Exception e) {      
            e.printStackTrace();  
            bTemp = null;  
        }    
        return bTemp;    
    }   
      
      
    public static byte[] convertGBKToUTF8(byte[] s) {  
        byte[] bTemp = null;  
        try {   
            String sTemp = new String(s, "GBK");   
            bTemp = sTemp.getBytes("UTF-8");  
        } catch (Exception e) {    
            e.printStackTrace();  
            bTemp = null;
        }   
        return bTemp;  
    }   
    
    /**
     * Kills the current process outright, so no lifecycle callbacks or finally blocks run
     * afterwards.
     */
    public static void shutDown() 
    {
    	android.os.Process.killProcess(android.os.Process.myPid());
    }
}
