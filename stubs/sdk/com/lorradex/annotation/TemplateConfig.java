// Stand-in for the ad template SDK classes (com.lorradex, not served) that the app's
// com.lorradex files name: the template versions a handler class serves.
package com.lorradex.annotation;

public @interface TemplateConfig {
    int[] version();
}
