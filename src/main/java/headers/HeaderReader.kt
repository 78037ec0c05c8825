package headers

import ab.u_2

import nb.d_2

internal class HeaderReader(private val source: d_2) {
    private var remaining = CHUNK_SIZE

    fun readHeaders(): u_2 {
        val headers = u_2.a_2()

        while (true) {
            val headerLine = readLine()

            // The first empty line ends the header block and is not added.
            if (headerLine.isEmpty()) {
                break
            }

            headers.b(headerLine)
        }

        return headers.d()
    }

    // Reads one line, counting its length against the remaining limit
    fun readLine(): String {
        val line = source.v(remaining)
        remaining -= line.length.toLong()
        return line
    }

    companion object {
        /**
         * 256 * 1024 = 262,144 characters, shared by every line this reader reads and never reset.
         */
        private const val CHUNK_SIZE = 256 * 1024L
    }
}
