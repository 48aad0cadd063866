/*
 * Glide model loader that fetches GlideUrl models as InputStreams through an OkHttp Call.Factory.
 * Factory creates loaders around one OkHttpClient. Its no-argument constructor builds that client
 * once and shares it. The shared client copies the settings of the RetrofitUtils client and adds
 * MwaiSecureImageInterceptor, so every image request made through it passes that interceptor.
 */
package info.zalbebex.pro.util.glide;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;
import com.privenix.core.http.retrofit.RetrofitUtils;

import info.zalbebex.pro.util.MwaiSecureImageInterceptor;

import java.io.InputStream;

import okhttp3.Call;
import okhttp3.OkHttpClient;

public class OkHttpUrlLoader implements ModelLoader<GlideUrl, InputStream> {
    private final Call.Factory callFactory;

    public OkHttpUrlLoader(@NonNull Call.Factory callFactory) {
        this.callFactory = callFactory;
    }

    @Override
    public LoadData<InputStream> buildLoadData(@NonNull GlideUrl model, int width, int height,
                                               @NonNull Options options) {

        // The GlideUrl doubles as the cache key; width, height and options are not used.
        return new LoadData<InputStream>(model, new OkHttpStreamFetcher(callFactory, model));
    }

    @Override
    public boolean handles(@NonNull GlideUrl url) {
        // Accepts every GlideUrl, so this loader never declines a model.
        return true;
    }

    /**
     * The default factory for {@link OkHttpUrlLoader}s.
     */
    public static class Factory implements ModelLoaderFactory<GlideUrl, InputStream> {

        /**
         * Volatile so that the double-checked locking in createClient hands other threads a fully
         * built client.
         */
        private static volatile OkHttpClient sharedClient;

        private final OkHttpClient client;

        private static OkHttpClient createClient() {
            if (sharedClient == null) {
                synchronized (Factory.class) {
                    if (sharedClient == null) {
                        // newBuilder copies the Retrofit client's configuration without changing
                        // that client; the interceptor is added only to the copy.
                        OkHttpClient.Builder builder = RetrofitUtils.getInstance().getOkHttpClient().newBuilder();
                        builder.addInterceptor(new MwaiSecureImageInterceptor());
                        sharedClient = builder.build();
                    }
                }
            }
            return sharedClient;
        }

        public Factory() {
            this(createClient());
        }




        public Factory(@NonNull OkHttpClient client) {
            this.client = client;
        }

        @NonNull
        @Override
        public ModelLoader<GlideUrl, InputStream> build(MultiModelLoaderFactory multiFactory) {
            return new OkHttpUrlLoader(client);
        }

        @Override
        public void teardown() {
            // Do nothing.
        }
    }
}
