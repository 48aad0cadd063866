// Stand-in for the ad template SDK classes (com.lorradex, not served) that the app's
// com.lorradex files name: base of the creative template classes.
package com.lorradex.uz;

public class TemplateBase {
}
