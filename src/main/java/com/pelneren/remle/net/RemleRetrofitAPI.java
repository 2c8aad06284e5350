/*
 * Builds one shared Retrofit instance for the web service and hands out service proxies from it.
 * The first getInstance call runs the private constructor, which sets up the OkHttp client and
 * assigns the static retrofitAPIRest that getServices relies on.
 */
package com.pelneren.remle.net;

import com.google.gson.GsonBuilder;
import com.pelneren.remle.util.Constants;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

public class RemleRetrofitAPI {

    private static RemleRetrofitAPI mInstance = null;
    private static Retrofit retrofitAPIRest = null;

    /**
     * Read once when the class loads; Retrofit requires a base URL ending in a slash so that
     * relative paths such as wsremle.php resolve under it.
     */
    private static String baseUrl = Constants.getURL();

    private RemleRetrofitAPI() {

        OkHttpClient okHttpClient;

        // Both branches use 10-second read and connect timeouts; the logging flag only adds an
        // interceptor that logs full request and response bodies.
        if(Constants.log_net) {
            // Interceptor Logging
            HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor();
            interceptor.setLevel(HttpLoggingInterceptor.Level.BODY);

            okHttpClient = new OkHttpClient.Builder()
                    .readTimeout(10, TimeUnit.SECONDS)    //Tiempo de read Timeout
                    .connectTimeout(10, TimeUnit.SECONDS) //Tiempo de connect Timeout
                    .addInterceptor(interceptor)          //Interceptor Logging
                    .build();
        } else {
            okHttpClient = new OkHttpClient.Builder()
                    .readTimeout(10, TimeUnit.SECONDS)    //Tiempo de read Timeout
                    .connectTimeout(10, TimeUnit.SECONDS) //Tiempo de connect Timeout
                    .build();
        }

        GsonConverterFactory gsonFactory = GsonConverterFactory.create(new GsonBuilder().create());

        // Converters are tried in the order added: scalars handles String and primitive bodies,
        // and every other type, such as the model lists, falls through to Gson.
        retrofitAPIRest = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(okHttpClient)
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(gsonFactory)
                .build();
    }

    public static RemleRetrofitAPI getInstance() {
        if(mInstance == null) {
            mInstance = new RemleRetrofitAPI();
        }
        return mInstance;
    }

    public RemleRetrofitServices getServices() {
        return retrofitAPIRest.create(RemleRetrofitServices.class);
    }
}
