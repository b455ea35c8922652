/*
 * Wraps Rsa for request parameters. Outgoing text is encrypted with the configured public key, and
 * every '+' in the ciphertext becomes %2B. Incoming text has %2B turned back into '+' before Rsa
 * decryption with the configured private key. The one-argument methods only supply the key from
 * SdkProperties.
 */
package com.lanrator.security;

import com.lanrator.util.SdkProperties;

/**
 * 加密<br/>
 * 
 * 封装了<code>Rsa</code>类和配置文件
 */
public class Crypto {
    
	/** 
     * URL加密请求的Rsa方法 
     * @param content 
     *          URL加密请求的内容 
     */  
	public static String encryptURLParam(String content) {
		
        return encryptURLParam(content, SdkProperties.pubKey());
    }  

     
	/** 
     * URL加密请求的Rsa方法 
     * @param content 
     *          URL加密请求的内容 
     * @param key 
     *          公钥 
     */  
    public static String encryptURLParam(String content, String key) {
    	
        String encryptedContent = null;
        try {
            encryptedContent = Rsa.encrypt(content, key);  
            // A ciphertext such as "ab+cd" is sent as "ab%2Bcd"; decryptURLParam reverses this.
            encryptedContent = encryptedContent.replaceAll("\\+", "%2B");
        } catch (Exception e) {  
            // Any exception is printed and null is returned, so callers receive null instead of an
            // exception.
            e.printStackTrace();
        }  
        return encryptedContent;  
    }
    
    
	/** 
     * URL解密请求的Rsa方法 
     * @param content 
     *          URL解密请求的内容 
     */  
    public static String decryptURLParam(String content) {  
        return decryptURLParam(content, SdkProperties.priKey());  
    }  

     
	/** 
     * URL解密请求的Rsa方法 
     * @param content 
     *          URL解密请求的内容 
     * @param key 
     *          私钥 
     */  
    public static String decryptURLParam(String content, String key) {
    	
        String decryptedContent = null;  
        try {
            // Turns "ab%2Bcd" back into "ab+cd"; the replacement escapes the plus so it is
            // inserted literally.
            decryptedContent = content.replaceAll("%2B", "\\+");
            decryptedContent = Rsa.decrypt(decryptedContent, key);
            
        } catch (Exception e) {  
            // Exceptions are printed here, not thrown to the caller.
            e.printStackTrace();
        }  
        return decryptedContent;  
    }    
}
