// Stand-in for the ad template SDK classes (com.lorradex, not served) that the app's
// com.lorradex files name: the template ids a template class serves.
package com.lorradex.fp;

public @interface TemplateConfig {
    int[] ids();
}
