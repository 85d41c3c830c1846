/*
 * Holds process-wide build settings in static fields: store and website URIs, share-text resource
 * ids, store text, a pack count and a set of integer options. isLiteBuild runs initFlavor on its
 * first call and afterwards returns the cached isLite. initFlavor reads the package name and sets
 * isLite; for a cryptic package it also overwrites the options and pack count and, per flavor, the
 * URIs and store text. Callers that read the URIs or options should call one of these two methods
 * first, because until then the fields hold the standard-build values set here.
 */
package com.fenvidex.crossword;

import android.content.pm.ApplicationInfo;
import android.net.Uri;

public class AppConfig {
	private static  boolean isLite;
	public static  boolean isCryptic;
	/**
	 * Starts true and is cleared after isLiteBuild has run initFlavor once; calling initFlavor
	 * directly does not touch it.
	 */
	private static  boolean initialized = true;
	
	public static  String liteStoreText = "https://market.android.com/details?id=com.fenvidex.crossword.lite\n\n"+
		"An iPhone & iPad version is also available:\n"+
		"https://itunes.apple.com/us/app/crossword/id576525179?mt=8";
	
	public static  String fullStoreText = "https://market.android.com/details?id=com.fenvidex.crossword.full\n\n"+
    "An iPhone & iPad version is also available:\n"+
    "https://itunes.apple.com/us/app/crossword/id576525179?mt=8";
    
    /**
     * Selects which set of cryptic URIs and store text initFlavor applies; any value other than
     * "gm", "azp" or "azu" leaves the values from the static block and the initializers in place.
     */
    public static String flavor = "gm"; // default
    
    public static Uri websiteUri;
    public static Uri liteMarketUri;
    public static Uri fullMarketUri;

    /**
     * These are the standard-build values of optionJ through optionX and of packCount; initFlavor
     * replaces them only in its cryptic branch.
     */
    public static int optionJ = 8; 
    
    public static int optionK = 2;
    
    public static int optionL = 2;
 
    public static int optionM = 2;
    
    public static int optionN = 2;
    
    public static int optionO = 2;
    
    public static int optionP = 2;

    public static int optionQ = 2;
    
    public static int optionR = 2;
    
    public static int optionS = 2;
    
    public static int optionT = 2;
    
    public static int optionU = 2;
    
    public static int optionV = 2;
    
    public static int optionW = 2;
    
    public static int optionX = 2;
    
    public static int packCount = 15;

    static {
        websiteUri = Uri.parse("https://www.puzzle-studio.example/android-crossword.jsp");
        liteMarketUri = Uri.parse("market://details?id=com.fenvidex.crossword.lite");
        fullMarketUri = Uri.parse("market://details?id=com.fenvidex.crossword.full");
    }
    
    public static int shareTextRes = R.string.share_text_std;
    public static int shareClueRes = R.string.share_clue_std;
    public static int shareTitleRes = R.string.share_title_std;
    
    /**
     * The first call does the detection and later calls reuse isLite, so a different appInfo
     * passed on a later call has no effect.
     */
    public static boolean isLiteBuild(ApplicationInfo appInfo) {
        if( initialized ) {
            initFlavor(appInfo);
            initialized = false;
        }
        return isLite;
    }
    
    public static void initFlavor(ApplicationInfo appInfo) {
        // Substring tests, so "com.fenvidex.crossword.cryptic.lite" counts as both lite and cryptic.
        if( appInfo.packageName.contains("lite") ) {
            AppConfig.isLite = true;
        } else {
            AppConfig.isLite = false;
        }
        
        // The non-cryptic path writes nothing here, so a package name without "cryptic" keeps
        // optionJ 8, every other option at 2 and packCount 15.
        if( appInfo.packageName.contains("cryptic" ) ) {
            isCryptic = true;
            // Cryptic values are optionJ 5, optionK through optionS 2, optionT through optionX 0,
            // and 13 packs instead of 15.
            optionJ = 5;
            optionK = 2;
            optionL = 2;
            optionM = 2;
            optionN = 2;
            optionO = 2;
            optionP = 2;
            optionQ = 2;
            optionR = 2;
            optionS = 2;
            optionT = 0;
            optionU = 0;
            optionV = 0;
            optionW = 0;
            optionX = 0;
            packCount = 13;

            // Within the cryptic branch the flavor picks matching web and store URIs; the "gm"
            // store text also gets a second paragraph about the iPhone and iPad app, while "azp"
            // and "azu" use a single link.
            if( AppConfig.flavor.equals("gm") ) {
                websiteUri = Uri.parse("https://www.puzzle-studio.example/android-crossword-cryptic.jsp");
                liteMarketUri = Uri.parse("market://details?id=com.fenvidex.crossword.cryptic.lite");
                fullMarketUri = Uri.parse("market://details?id=com.fenvidex.crossword.cryptic.full");
                
                AppConfig.liteStoreText = "https://market.android.com/details?id=com.fenvidex.crossword.cryptic.lite\n\n"+
                        "An iPhone & iPad version is also available:\n"+
                        "https://itunes.apple.com/us/app/cryptic-crossword/id661608021?mt=8";
                
                AppConfig.fullStoreText = "http://market.android.com/details?id=com.fenvidex.crossword.cryptic.full\n\n"+
                        "An iPhone & iPad version is also available:\n"+
                        "https://itunes.apple.com/us/app/cryptic-crossword/id661608021?mt=8";
            } else if( AppConfig.flavor.equals("azp") ) {
                websiteUri = Uri.parse("https://www.amazon.com/gp/mas/dl/android?p=com.fenvidex.crossword.cryptic.lite&showAll=1");
                liteMarketUri = Uri.parse("https://www.amazon.com/gp/mas/dl/android?p=com.fenvidex.crossword.cryptic.lite");
                fullMarketUri = Uri.parse("https://www.amazon.com/gp/mas/dl/android?p=com.fenvidex.crossword.cryptic.full");
                
                AppConfig.liteStoreText =  "https://www.amazon.com/gp/mas/dl/android?p=com.fenvidex.crossword.cryptic.lite";
                
                AppConfig.fullStoreText = "https://www.amazon.com/gp/mas/dl/android?p=com.fenvidex.crossword.cryptic.full";
                
            } else if( AppConfig.flavor.equals("azu") ) {
                websiteUri = Uri.parse("https://www.amazon.com/gp/mas/dl/android?p=com.fenvidex.crossword.cryptic.underground.full&showAll=1");
                liteMarketUri = Uri.parse("https://www.amazon.com/gp/mas/dl/android?p=com.fenvidex.crossword.cryptic.underground.lite");
                fullMarketUri = Uri.parse("https://www.amazon.com/gp/mas/dl/android?p=com.fenvidex.crossword.cryptic.underground.full");

                AppConfig.liteStoreText =  "https://www.amazon.com/gp/mas/dl/android?p=com.fenvidex.crossword.cryptic.underground.lite";
                
                AppConfig.fullStoreText = "https://www.amazon.com/gp/mas/dl/android?p=com.fenvidex.crossword.cryptic.underground.full";
            }
        }
    }
}
