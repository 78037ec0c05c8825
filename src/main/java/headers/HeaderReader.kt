/*
 * Reads header lines from a buffered source until the first empty line and adds each line to an
 * OkHttp header builder. One character budget of 256 KiB is shared by every line, and every call,
 * on the same reader.
 */
package headers

import okhttp3.Headers

import okio.BufferedSource

internal class HeaderReader(private val source: BufferedSource) {
    private var remaining = HEADER_LIMIT

    fun readHeaders(): Headers {
        val headers = Headers.Builder()

        while (true) {
            val headerLine = readLine()

            if (headerLine.isEmpty()) {
                break
            }

            headers.add(headerLine)
        }

        return headers.build()
    }

    // Reads one line, counting its length against the remaining limit
    fun readLine(): String {
        val line = source.readUtf8LineStrict(remaining)
        remaining -= line.length.toLong()
        return line
    }

    companion object {
        private const val HEADER_LIMIT = 256 * 1024L
    }
}
