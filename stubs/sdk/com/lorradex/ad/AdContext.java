// Stand-in for the ad template SDK classes (com.lorradex, not served) that the app's
// com.lorradex files name: the loaded ad a video handler works on. No ad is ever loaded here.
package com.lorradex.ad;

public class AdContext {
}
