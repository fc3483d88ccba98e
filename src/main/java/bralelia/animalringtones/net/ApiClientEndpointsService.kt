/*
 * Declares the Retrofit HTTP endpoints for ad parameters, the sound category list and streamed
 * file downloads, plus a factory that builds a client for them. Gson turns JSON bodies into
 * AdParams and Category objects.
 */
package bralelia.animalringtones.net

import com.reticode.framework.ads.models.AdParams
import okhttp3.OkHttpClient
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.GET
import retrofit2.http.Streaming
import retrofit2.http.Url
import bralelia.animalringtones.Constants
import bralelia.animalringtones.models.Category

interface ApiClientEndpointsService {
    @GET
    @Streaming
    fun downloadFileByUrl(@Url fileUrl: String): Call<ResponseBody>

    @GET(Constants.ADMOB_JSON_PATH)
    fun getAdmobParams(): Call<AdParams>

    @GET(Constants.SOUNDS_PATH)
    fun getSounds(): Call<List<Category>>

    companion object {
        // Read once, when the companion is first used. Setting the api.url system property
        // overrides the default host.
        val API_URL = System.getProperty("api.url", "https://content-host.example")

        // Each call builds a new OkHttpClient and Retrofit instance.
        fun create(): ApiClientEndpointsService {
            val httpClient: OkHttpClient.Builder = OkHttpClient().newBuilder()

            val retrofit = Retrofit.Builder()
                    .baseUrl(API_URL)
                    .client(httpClient.build())
                    .addConverterFactory(GsonConverterFactory.create())
                    .build()
            return retrofit.create(ApiClientEndpointsService::class.java)
        }
    }
}
