package eu.zendalio.daikin.ecare.daikinecare.general

fun <T> concatenate(vararg lists: List<T>): List<T> {
    // Builds a new list and leaves the inputs unchanged. Order and duplicates are kept, so
    // concatenate([1,2],[2]) gives [1,2,2].
    return arrayListOf<T>().also { for (list in lists) { it.addAll(list) } }
}

// Log tags are limited to 23 characters.
val Any.TAG: String
    get() {
        val tag = javaClass.simpleName
        // For example, a 30-character class name is cut to its first 23 characters.
        return if (tag.length <= 23) tag else tag.substring(0, 23)
    }

// The TAG property for callers that need a plain function, e.g. getTAG(this). On the JVM the
// property's getter already has the name getTAG.
@JvmName("tagOf")
fun getTAG(any: Any): String = any.TAG
