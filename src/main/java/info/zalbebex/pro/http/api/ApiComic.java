package info.zalbebex.pro.http.api;

/**
 * Comic sources' addresses. Like {@link Api}, each comes from the setting {@code zalbebex.site.<name>}
 * and goes to the app's API server when unset; "|"-joined lists hold the origins of one site.
 */
public class ApiComic {

    public static String BASE_URL = Api.site("comic_base");
    public static String LABI_HOST = Api.site("labi");
    public static String LABI_HOSTS = LABI_HOST;
    public static String RIMANHUA_HOSTS = Api.site("rimanhua");
    public static String ZAIMANHUA_HOSTS = Api.site("zaimanhua");
    public static String ZMH_API = Api.site("zmh_api");

}
