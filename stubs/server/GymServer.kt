// Stand-in for the gym's REST API, a server this machine lacks: an in-process HTTP server on
// 127.0.0.1 keeping the gym's rows in memory (per table, as JSON objects) and doing the real work
// of the API in api/GymApi.kt: changes after a timestamp, booking, cancelling, favourites, ratings,
// the account and its photo. Seeded by the test or run that starts it (see seed.json).
package com.talsatro.perfectgym.server

import com.squareup.moshi.Moshi
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress

typealias Row = MutableMap<String, Any?>

class GymServer private constructor() {
    private class E(val code: Int, m: String) : Exception(m)

    private val tables = HashMap<String, MutableList<Row>>()
    private val photos = HashMap<String, ByteArray>()
    private var clock = 0L
    private val http = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
    val url get() = "http://127.0.0.1:${http.address.port}/"
    /** Requests seen, e.g. "GET /changes/DbAccount?since=3". */
    val log: MutableList<String> = java.util.Collections.synchronizedList(mutableListOf())
    /** While true every request gets HTTP 500. */
    @Volatile var failing = false

    companion object {
        private val json = Moshi.Builder().build().adapter(Any::class.java)
        const val SEED = "stubs/server/seed.json"
        /** Starts a server holding the rows of [seedJson]: {"DbTable": [{row}, …], …}. */
        fun start(seedJson: String? = null) = GymServer().apply {
            @Suppress("UNCHECKED_CAST")
            seedJson?.let { (json.fromJson(it) as Map<String, List<Map<String, Any?>>>).forEach { (t, rs) -> rs.forEach { r -> insert(t, r) } } }
            http.createContext("/") { handle(it) }
            http.start()
        }
        fun startSeeded() = start(File(SEED).readText())
        private fun norm(v: Any?) = if (v is Number) v.toDouble().let { if (it % 1 == 0.0) it.toLong() else it } else v
        private fun Map<String, Any?>.l(k: String) = (this[k] as Number?)?.toLong()
    }

    fun stop() = http.stop(0)

    private fun t(table: String) = tables.getOrPut(table) { mutableListOf() }
    private fun find(table: String, id: Long?) = t(table).find { it.l("id") == id }
    private fun stamp(r: Row) = r.apply { this["timestamp"] = ++clock }

    /** Adds (or replaces by id) a row; gives it an id when it has none, isDeleted=false and a new timestamp. */
    @Synchronized fun insert(table: String, row: Map<String, Any?>): Map<String, Any?> {
        val r: Row = row.mapValuesTo(LinkedHashMap()) { norm(it.value) }
        val rs = t(table)
        r.getOrPut("id") { (rs.maxOfOrNull { it.l("id")!! } ?: 0L) + 1 }
        r.putIfAbsent("isDeleted", false)
        rs.removeAll { it.l("id") == r.l("id") }
        rs += stamp(r)
        return r
    }

    /** Copies of a table's rows. */
    @Synchronized fun rows(table: String): List<Map<String, Any?>> = t(table).map { HashMap(it) }

    /** Changes a row in place and stamps it, as the gym would. */
    @Synchronized fun update(table: String, id: Long, change: (Row) -> Unit) =
        HashMap(stamp(find(table, id)!!.apply(change).apply { replaceAll { _, v -> norm(v) } }))

    private fun handle(ex: HttpExchange) {
        log += "${ex.requestMethod} ${ex.requestURI}"
        val (code, body) = try {
            if (failing) throw E(500, "Server error")
            synchronized(this) { 200 to route(ex.requestMethod, ex.requestURI.path.trim('/').split('/'), ex) }
        } catch (e: Exception) {
            ((e as? E)?.code ?: 500) to mapOf("message" to (e.message ?: "Server error"))
        }
        val b = when (body) { null, Unit -> null; is ByteArray -> body; else -> json.toJson(body).toByteArray() }
        ex.responseHeaders.add("Content-Type", if (body is ByteArray) "image/jpeg" else "application/json")
        ex.sendResponseHeaders(if (b == null) 204 else code, b?.size?.toLong() ?: -1)
        b?.let { ex.responseBody.write(it) }
        ex.close()
    }

    @Suppress("UNCHECKED_CAST")
    private fun route(m: String, p: List<String>, ex: HttpExchange): Any? {
        val bytes = ex.requestBody.readBytes()
        val body = { (String(bytes).takeIf { it.isNotBlank() }?.let { json.fromJson(it) } ?: emptyMap<String, Any?>()) as Map<String, Any?> }
        val id = p.getOrNull(1)?.toLongOrNull()
        return when ("$m " + p.joinToString("/") { if (it.toLongOrNull() != null) "#" else it }) {
            "POST classes/#/bookings" -> book(find("DbClasses", id)?.takeIf { it["isDeleted"] != true } ?: throw E(404, "No such class"), body().l("accountRelationId"))
            "POST bookings/#/cancel" -> cancel(find("DbClassBooking", id)?.takeIf { it["isCanceled"] != true && it["isDeleted"] != true } ?: throw E(404, "No such booking"))
            "POST classes-types/#/favourite" -> {
                find("DbClassesType", id) ?: throw E(404, "No such class type")
                insert("DbFavouriteClassesType", mapOf("id" to id, "isDeleted" to (find("DbFavouriteClassesType", id)?.get("isDeleted") == false)))
            }
            "POST ratings/#/rate", "POST ratings/#/dismiss" -> {
                val r = find("DbClassRating", id) ?: throw E(404, "No such rating")
                if (r["isDeleted"] == true || r["rating"] != null) throw E(409, "This class has already been rated")
                stamp(r.apply { this["isDeleted"] = true; if (p[2] == "rate") this["rating"] = body().l("rating") })
            }
            "PUT account" -> stamp(account().apply {
                val b = body()
                if (listOf("firstName", "lastName").any { (b[it] as? String).isNullOrBlank() }) throw E(400, "First and last name are required")
                listOf("firstName", "lastName", "birthDate", "phoneNumber", "gender", "instagramUrl", "nickName").forEach { this[it] = b[it] }
            })
            "POST account/photo" -> {
                val name = "${photos.size + 1}.jpg"
                photos[name] = bytes
                stamp(account().apply { this["photoUrl"] = "${url}photos/$name" })
            }
            "GET changes/${p.getOrNull(1)}" -> {
                val since = ex.requestURI.query?.substringAfter("since=")?.substringBefore('&')?.toLongOrNull() ?: -1
                t(p[1]).filter { it.l("timestamp")!! > since }.sortedBy { it.l("timestamp") }
            }
            "GET photos/${p.getOrNull(1)}" -> photos[p[1]] ?: throw E(404, "No such photo")
            else -> throw E(404, "Not found")
        }
    }

    private fun account() = t("DbAccount").find { it["isDeleted"] != true } ?: throw E(404, "No account")

    private fun active(classesId: Long?) = t("DbClassBooking").filter { it.l("classesId") == classesId && it["isCanceled"] != true && it["isDeleted"] != true }

    private fun book(c: Row, relationId: Long?): Any {
        val cid = c.l("id")
        if (active(cid).any { it.l("accountRelationId") == relationId }) throw E(409, "Already booked")
        val count = c.l("attendeesCount")!!
        val standby = c.l("attendeesLimit")?.let { count >= it } ?: false
        if (!standby) stamp(c.apply { this["attendeesCount"] = count + 1 })
        return insert("DbClassBooking", mapOf("classesId" to cid, "accountRelationId" to relationId, "isStandby" to standby,
            "isCanceled" to false, "standbyPosition" to if (standby) active(cid).count { it["isStandby"] == true } + 1 else null))
    }

    private fun cancel(b: Row): Any? {
        val c = find("DbClasses", b.l("classesId"))!!
        stamp(b.apply { this["isCanceled"] = true; this["isDeleted"] = true })
        if (b["isStandby"] != true) c["attendeesCount"] = c.l("attendeesCount")!! - 1
        var n = 0L // the standby list renumbered; its first moves up while the class has room
        active(c.l("id")).filter { it["isStandby"] == true }.sortedBy { it.l("standbyPosition") }.forEach {
            val up = c.l("attendeesLimit")?.let { l -> c.l("attendeesCount")!! < l } ?: true
            val pos = if (up) null else ++n
            if (up) c["attendeesCount"] = c.l("attendeesCount")!! + 1
            if (up || it.l("standbyPosition") != pos) stamp(it.apply { this["isStandby"] = !up; this["standbyPosition"] = pos })
        }
        stamp(c)
        return null
    }
}
