// Stand-in for the Firebase Realtime Database client, which no registry here serves.
// One JSON tree stands for the server: it is read from the file named by the system property
// "firebase.database.file" anew at each query, and answers arrive on the main thread after the
// call returns. Every database URL is served by the same tree.
package com.google.firebase.database

import android.os.Handler
import android.os.Looper
import org.json.JSONArray
import org.json.JSONObject
import org.json.JSONTokener
import java.io.File

class FirebaseDatabase private constructor() {
    fun getReference(path: String): DatabaseReference = DatabaseReference(path.trim('/').split('/'))

    companion object {
        private val instance = FirebaseDatabase()

        @JvmStatic
        fun getInstance(url: String): FirebaseDatabase = instance
    }
}

open class Query internal constructor(internal val path: List<String>, private val orderKey: String?) {
    fun orderByChild(key: String): Query = Query(path, key)

    fun addListenerForSingleValueEvent(listener: ValueEventListener) {
        var node: Any? = JSONTokener(File(System.getProperty("firebase.database.file")!!).readText()).nextValue()
        for (key in path) {
            node = when (node) {
                is JSONObject -> node.opt(key)
                is JSONArray -> key.toIntOrNull()?.let { node.opt(it) }
                else -> null
            }
        }
        val snapshot = DataSnapshot(node, orderKey)
        Handler(Looper.getMainLooper()).post { listener.onDataChange(snapshot) }
    }
}

class DatabaseReference internal constructor(path: List<String>) : Query(path, null) {
    fun child(path: String): DatabaseReference = DatabaseReference(this.path + path.trim('/').split('/'))
}

interface ValueEventListener {
    fun onDataChange(snapshot: DataSnapshot)
    fun onCancelled(error: DatabaseError)
}

class DatabaseError

class DataSnapshot internal constructor(private val value: Any?, private val orderKey: String? = null) {
    fun exists(): Boolean = value != null && value != JSONObject.NULL

    val children: Iterable<DataSnapshot>
        get() {
            val items = when (value) {
                is JSONObject -> value.keys().asSequence().map { DataSnapshot(value.get(it)) }.toList()
                is JSONArray -> (0 until value.length()).map { DataSnapshot(value.get(it)) }
                else -> emptyList()
            }
            if (orderKey == null) return items
            // Children sort by their own value at orderKey, missing ones first; real Firebase also
            // ranks values of mixed types (booleans, then numbers, then strings), which this
            // comparison does not.
            return items.sortedWith(compareBy { (it.value as? JSONObject)?.opt(orderKey) as? Comparable<Any> })
        }

    fun <T> getValue(valueType: Class<T>): T? {
        if (!exists()) return null
        if (value !is JSONObject) return valueType.cast(convert(value!!, valueType))
        val model = valueType.getDeclaredConstructor().newInstance()
        for (name in value.keys()) {
            val field = try { valueType.getDeclaredField(name) } catch (e: NoSuchFieldException) { continue }
            field.isAccessible = true
            // The field is set directly, even a private one, and a nested object is left as a
            // JSONObject, unlike Firebase, which maps nested values into the field's class.
            field.set(model, convert(value.get(name), field.type))
        }
        return model
    }

    private fun convert(raw: Any, type: Class<*>): Any? = when (type) {
        String::class.java -> raw.toString()
        Int::class.javaPrimitiveType, Int::class.javaObjectType -> (raw as Number).toInt()
        Long::class.javaPrimitiveType, Long::class.javaObjectType -> (raw as Number).toLong()
        Double::class.javaPrimitiveType, Double::class.javaObjectType -> (raw as Number).toDouble()
        else -> raw
    }
}
