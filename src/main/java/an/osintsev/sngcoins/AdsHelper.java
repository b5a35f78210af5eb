/*
 * Keeps one shared object in a static field; SetADs replaces it and GetAds returns the latest
 * value, or null before any set.
 */
package an.osintsev.sngcoins;

public class AdsHelper {
        private static   Object nativeBannerView;

          public static  void SetADs(Object  ads){
                    nativeBannerView=ads;
          }
          public  static  Object GetAds(){
                    return nativeBannerView;
          }
}
