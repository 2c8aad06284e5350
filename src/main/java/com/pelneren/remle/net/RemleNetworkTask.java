/*
 * Fetches either the offers list or the news list from the web service and reports the outcome to
 * a listener. Each constructor fixes the operation and stores only its matching listener.
 * doInBackground dispatches on that operation, and the chosen method enqueues a Retrofit call
 * whose callback hands the listener either the parsed list with "OK" or null with an error status
 * string. Because the call is enqueued, the listener is invoked later from Retrofit's callback,
 * not from doInBackground itself.
 */
package com.pelneren.remle.net;

import android.os.AsyncTask;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.pelneren.remle.models.Novedad;
import com.pelneren.remle.models.ProductoOferta;
import com.pelneren.remle.net.listeners.NovedadesListener;
import com.pelneren.remle.net.listeners.OfertasListener;
import com.pelneren.remle.util.Constants;

import java.io.IOException;
import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RemleNetworkTask extends AsyncTask<Void, Void, Void> {


	private OfertasListener ofertasListener;
	private NovedadesListener novedadesListener;
	/**
	 * Sent as the Id query parameter; it is the same client identifier that WebServiceRemble adds
	 * to its own requests.
	 */
	private final String REMLE_ANDROID = "RMLAND";

	private final int OFERTAS = 0;
	private final String ACTION_OFERTAS = "Ofertes";

	private final int NOVEDADES = 1;
	private final String ACTION_NOVEDADES = "Novetats";

	/**
	 * Either OFERTAS or NOVEDADES, set only by the constructors; it decides which listener field
	 * is used, so the other listener may stay null.
	 */
	private int operation;

	private String lang;
	private String idUser;
	private String version;

	/**
	 *
	 * @param ofertasListener OfertasListener
	 * @param lang String
	 * @param idUser String
	 */
	public RemleNetworkTask(OfertasListener ofertasListener, String lang, String idUser, String version) {
		this.ofertasListener = ofertasListener;
		this.operation = OFERTAS;
		this.lang = lang;
		this.idUser = idUser;
		this.version = version;
	}

	/**
	 *
	 * @param novedadesListener NovedadesListener
	 * @param lang String
	 */
	public RemleNetworkTask(NovedadesListener novedadesListener, String lang, String version){
		this.novedadesListener = novedadesListener;
		this.operation = NOVEDADES;
		this.lang = lang;
		this.version = version;
	}

	@Override
	protected Void doInBackground(Void... params) {
		switch (operation) {
			case OFERTAS :
				ofertas();
				break;
			case NOVEDADES:
				novedades();
		}
		// Returns at once: the request has only been handed to Retrofit's enqueue, and its result
		// reaches the caller through the listener.
		return null;
	}

	/**
	 * Obtiene las referencias que estan en oferta
	 * La respuesta la devolvemos mediante el listener OfertasListener
	 */
	private void ofertas() {

		Call<ArrayList<ProductoOferta>> callOfertas = RemleRetrofitAPI.getInstance().getServices().ofertes(ACTION_OFERTAS, REMLE_ANDROID, this.idUser, this.version, this.lang);
		callOfertas.enqueue(new Callback<ArrayList<ProductoOferta>>() {
			@Override
			public void onResponse(Call<ArrayList<ProductoOferta>> call, Response<ArrayList<ProductoOferta>> response) {
				// Three outcomes: the success code delivers the body with "OK", the generic error
				// code is reported as "TIMEOUT_ERROR", and any other code is parsed as an ErrorWS
				// JSON body whose message becomes the status.
				if (response.code() == Constants.ERROR_HTTP_CODES.SUCCESSFUL) {
					ArrayList<ProductoOferta> ofertas = response.body();
					ofertasListener.onGetOfertas(ofertas, "OK");
				} else if (response.code() == Constants.ERROR_HTTP_CODES.GENERIC_ERROR) {
					ofertasListener.onGetOfertas(null, "TIMEOUT_ERROR");
				} else {
					try {
						Gson gson = new Gson();
						String json = response.errorBody().string();
						ErrorWS error = gson.fromJson(json, ErrorWS.class);
						// An empty error body parses to null.
						ofertasListener.onGetOfertas(null, error != null ? error.getMessage() : "NETWORK_ERROR");
					} catch (IOException | JsonSyntaxException ex) {
						// Reading the error body can throw IOException and malformed JSON throws
						// JsonSyntaxException; both fall back to the generic network status.
						ofertasListener.onGetOfertas(null, "NETWORK_ERROR");
					}
				}
			}

			@Override
			public void onFailure(Call<ArrayList<ProductoOferta>> call, Throwable t) {
				// Transport failures, including OkHttp connect or read timeouts, arrive here
				// rather than in onResponse, so they report "NETWORK_ERROR", not "TIMEOUT_ERROR".
				ofertasListener.onGetOfertas(null, "NETWORK_ERROR");
			}
		});
	}

	/**
	 * Obtiene las referencias que son nuevas
	 * La respuesta la devolvemos mediante el listener NovedadesListener
	 */
	private void novedades(){
		// Unlike ofertes, this request carries no client account, and the news constructor never
		// sets idUser.
		Call<ArrayList<Novedad>> callNovedades = RemleRetrofitAPI.getInstance().getServices().novetat(ACTION_NOVEDADES, REMLE_ANDROID, this.version, this.lang);
		callNovedades.enqueue(new Callback<ArrayList<Novedad>>() {
			@Override
			public void onResponse(Call<ArrayList<Novedad>> call, Response<ArrayList<Novedad>> response) {
				// Same three-way status mapping as in ofertas, reported through NovedadesListener.
				if (response.code() == Constants.ERROR_HTTP_CODES.SUCCESSFUL) {
					ArrayList<Novedad> novedades = response.body();
					novedadesListener.onGetNovedades(novedades, "OK");
				} else if (response.code() == Constants.ERROR_HTTP_CODES.GENERIC_ERROR){
					novedadesListener.onGetNovedades(null, "TIMEOUT_ERROR");
				} else {
					try {
						Gson gson = new Gson();
						String json = response.errorBody().string();
						ErrorWS error = gson.fromJson(json, ErrorWS.class);
						// An empty error body parses to null.
						novedadesListener.onGetNovedades(null, error != null ? error.getMessage() : "NETWORK_ERROR");
					} catch (IOException | JsonSyntaxException ex) {
						novedadesListener.onGetNovedades(null, "NETWORK_ERROR");
					}
				}
			}

			@Override
			public void onFailure(Call<ArrayList<Novedad>> call, Throwable t) {
				novedadesListener.onGetNovedades(null, "NETWORK_ERROR");
			}
		});
	}
}
