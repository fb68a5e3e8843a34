/*
 * Declares the gym server's REST endpoints for Retrofit and builds a client that converts JSON
 * with one shared Moshi instance and returns RxJava types. Any unsuccessful response becomes an
 * ApiException inside an OkHttp interceptor. Its message is the body's "message" field when the
 * body parses as a JSON object, else "HTTP <code>". The book and rate extensions wrap their
 * arguments into the JSON body maps the endpoints take.
 */
package com.talsatro.perfectgym.api

import com.squareup.moshi.FromJson
import com.squareup.moshi.Moshi
import com.squareup.moshi.ToJson
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import com.talsatro.perfectgym.data.DbAccount
import com.talsatro.perfectgym.data.DbClassBooking
import com.talsatro.perfectgym.profile.edit.UserAccountData
import com.talsatro.perfectgym.util.ClubsFilterTypeJsonAdapter
import com.talsatro.perfectgym.util.LocaleDateJsonAdapter
import io.reactivex.Completable
import io.reactivex.Single
import okhttp3.OkHttpClient
import okhttp3.RequestBody
import okhttp3.ResponseBody
import org.threeten.bp.Instant
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.moshi.MoshiConverterFactory
import retrofit2.http.*
import java.io.IOException

/** The gym's REST API (plan ARCH.md). Failed calls end with [ApiException] carrying the server's message. */
@JvmSuppressWildcards
interface GymApi {
    /** The rows of [table] (entity name, e.g. "DbAccount") changed after [since], as JSON; see Sync. */
    @GET("changes/{table}") fun changes(@Path("table") table: String, @Query("since") since: Long): Single<ResponseBody>
    /**
     * The map is written by Moshi as the JSON body, and the reply is parsed into the new booking.
     */
    @POST("classes/{id}/bookings") fun book(@Path("id") classesId: Long, @Body body: Map<String, Any?>): Single<DbClassBooking>
    @POST("bookings/{id}/cancel") fun cancelBooking(@Path("id") bookingId: Long): Completable
    @POST("classes-types/{id}/favourite") fun toggleFavourite(@Path("id") classesTypeId: Long): Completable
    @POST("ratings/{id}/rate") fun rate(@Path("id") ratingId: Long, @Body body: Map<String, Any?>): Completable
    @POST("ratings/{id}/dismiss") fun dismissRating(@Path("id") ratingId: Long): Completable
    /** Sends firstName, lastName, birthDate, phoneNumber, gender, instagramUrl, nickName. */
    @PUT("account") fun saveAccount(@Body account: UserAccountData): Completable
    @POST("account/photo") fun uploadPhoto(@Body image: RequestBody): Completable
}

/** Books [relationId] (a family member's id, null for the user) on a class. */
fun GymApi.book(classesId: Long, relationId: Long?) = book(classesId, mapOf("accountRelationId" to relationId))
fun GymApi.rate(ratingId: Long, rating: Int) = rate(ratingId, mapOf("rating" to rating))

/**
 * Being an IOException lets it leave the interceptor as an ordinary call failure, which the Rx
 * adapter delivers as an error.
 */
class ApiException(message: String) : IOException(message)

object InstantJsonAdapter {
    // Instants travel as ISO-8601 text in UTC ending in Z, the form Instant.parse reads and
    // Instant.toString writes.
    @FromJson fun fromJson(s: String): Instant = Instant.parse(s)
    @ToJson fun toJson(i: Instant) = i.toString()
}

/**
 * Moshi asks adapters in the order they were added, so these custom adapters win over the
 * reflective Kotlin factory for their types.
 */
val gymMoshi: Moshi = Moshi.Builder().add(LocaleDateJsonAdapter).add(ClubsFilterTypeJsonAdapter).add(InstantJsonAdapter)
    .add(KotlinJsonAdapterFactory()).build()

/**
 * Any failure here (null body, text that is not JSON, no object, missing or non-string message)
 * gives null; e.g. {"message":"Class full"} gives "Class full", {"error":1} gives null.
 */
private fun message(body: String?) =
    runCatching { (gymMoshi.adapter(Any::class.java).fromJson(body!!) as Map<*, *>)["message"] as String }.getOrNull()

/**
 * The interceptor reads the error body with string(), consuming it, and throws before the
 * converter sees the response; e.g. a 409 with no message becomes "HTTP 409".
 */
fun createGymApi(baseUrl: String): GymApi = Retrofit.Builder().baseUrl(baseUrl)
    .client(OkHttpClient.Builder().addInterceptor { c ->
        c.proceed(c.request()).also { if (!it.isSuccessful) throw ApiException(message(it.body?.string()) ?: "HTTP ${it.code}") }
    }.build())
    .addConverterFactory(MoshiConverterFactory.create(gymMoshi))
    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
    .build().create(GymApi::class.java)
