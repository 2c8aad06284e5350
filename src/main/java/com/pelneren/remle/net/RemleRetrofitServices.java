/*
 * Declares the Retrofit GET calls to wsremle.php, each mapping its arguments to query parameters
 * and decoding the response into a list of models. Both calls share the path and differ in the
 * action value and in whether codcli is sent. Retrofit leaves out any @Query argument passed as
 * null.
 */
package com.pelneren.remle.net;

import com.pelneren.remle.models.Novedad;
import com.pelneren.remle.models.ProductoOferta;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface RemleRetrofitServices {

    //PRODUCTOS OFERTA //
    @GET("wsremle.php")
    Call<ArrayList<ProductoOferta>> ofertes(@Query("action") String action,
                                  @Query("Id") String id,
                                  @Query("codcli") String codcli,
                                  @Query("version") String version,
                                  @Query("idioma") String idioma
    );

    //NOVEDADES //
    @GET("wsremle.php")
    Call<ArrayList<Novedad>> novetat(@Query("action") String action,
                                     @Query("Id") String id,
                                     @Query("version") String version,
                                     @Query("idioma") String idioma
    );

}
