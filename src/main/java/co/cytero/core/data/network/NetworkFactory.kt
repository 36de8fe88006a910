package co.cytero.core.data.network

import co.cytero.core.api.model.LeftMenu
import co.cytero.core.api.model.LeftMenuItem
import co.cytero.core.api.model.serializer.LeftMenuDeserializer
import co.cytero.core.api.model.serializer.LeftMenuItemDeserializer
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import io.reactivex.schedulers.Schedulers
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

/** Builds the one Gson and Retrofit that every backend API is created from. */
object NetworkFactory {

    /** The backend's JSON, with the left menu parsed by its own deserializers. */
    @JvmStatic
    fun gson(): Gson = GsonBuilder()
        .registerTypeAdapter(LeftMenu::class.java, LeftMenuDeserializer())
        .registerTypeAdapter(LeftMenuItem::class.java, LeftMenuItemDeserializer())
        .create()

    /**
     * [baseUrl] is the backend's address (a setting, ending with "/"); [token] gives the signed-in
     * user's session token, sent as a bearer token, or null for an anonymous call.
     */
    @JvmStatic
    fun retrofit(baseUrl: String, token: () -> String? = { null }): Retrofit {
        val client = OkHttpClient.Builder()
            .addInterceptor { chain ->
                val request = chain.request()
                val value = token()
                chain.proceed(
                    if (value == null) request
                    else request.newBuilder().header("Authorization", "Bearer $value").build()
                )
            }
            .build()
        return Retrofit.Builder()
            .baseUrl(baseUrl)
            .client(client)
            .addConverterFactory(GsonConverterFactory.create(gson()))
            .addCallAdapterFactory(RxJava2CallAdapterFactory.createWithScheduler(Schedulers.io()))
            .build()
    }
}
